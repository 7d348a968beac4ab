/*
 * Binds the blocked-contact vector to ListView rows, each showing a picture or an empty frame, a
 * display name and an unblock button. Rows reuse their inflated views through a
 * FriendBlockListViewHolder stored as the view's tag. Tapping the button on a contact that
 * isBlocking shows a progress dialog and sends request 2022 with that contact. The activity later
 * swaps in reloaded data through setFriendBlockListItemArray.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvono.im.data.PersonalContact;
import com.norvono.im.work.IMTaskManager;

import java.util.Vector;

class FriendBlockListMultAdapter extends BaseAdapter{
    
    LayoutInflater mInflater;
    /**
     * Shared by reference with the caller; getCount and getItem read it directly, so it must be
     * non-null whenever the list asks for rows.
     */
    Vector<PersonalContact> friendBlockListItemArray;
    Context context;

    public FriendBlockListMultAdapter(Context context,
            Vector<PersonalContact> in_friendBlockListItem) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.friendBlockListItemArray = in_friendBlockListItem;
        this.context = context;
    }

    @Override
    public int getCount() {
        return friendBlockListItemArray.size();
    }

    @Override
    public Object getItem(int position) {
        return friendBlockListItemArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the vector is reloaded.
        return position;
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    public void refreshList() {
        ((FriendBlockListActivity)context).runOnUiThread(new Runnable(){
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int res = R.layout.friend_block_list_item;

        FriendBlockListViewHolder viewHolder;

        if (convertView == null) {

            convertView = mInflater.inflate(res, parent, false);

            viewHolder = new FriendBlockListViewHolder();

            viewHolder.user_img_bg = (ImageView)convertView.findViewById(R.id.friend_block_list_user_bg_image);
            viewHolder.user_img = (ImageView)convertView.findViewById(R.id.friend_block_list_user_image);
            viewHolder.username_text = (TextView)convertView.findViewById(R.id.friend_block_list_name_textview);
            viewHolder.blockButton = (TextView)convertView.findViewById(R.id.frind_block_list_block_button);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (FriendBlockListViewHolder)convertView.getTag();
        }

        // A null entry skips binding entirely, so a recycled row keeps the previous contact's
        // contents.
        if(friendBlockListItemArray.get(position)!= null){

            if(friendBlockListItemArray.get(position).getPicPath() != null  
                    && friendBlockListItemArray.get(position).getPicPath().length() > 0){
                
                viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_picture_frame);
                viewHolder.user_img.setImageBitmap(friendBlockListItemArray.get(position).getUserPictureBitmap());
            }else{
                viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_no_picture_nor);
                // Clearing the bitmap stops a recycled row from showing an earlier contact's
                // picture.
                viewHolder.user_img.setImageBitmap(null);
            }
            viewHolder.username_text.setText(friendBlockListItemArray.get(position).getDisplayName());

            viewHolder.blockButton.setVisibility(View.VISIBLE);
            // The position is stored in the button's tag, and the listener reads it back at click
            // time to find the contact.
            viewHolder.blockButton.setTag(position);

            viewHolder.blockButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    
                    // Tapping a contact that is not blocking does nothing.
                    if(friendBlockListItemArray.get(position).isBlocking()){

                        DataManager.getIntance().showProgressDialog(context,
                                context.getString(R.string.waitting_string));

                        IMTaskManager.getIntance().sendMessage(2022, friendBlockListItemArray.get(position));
                    }
                }});
        }

        return convertView;
    }
    
    public void setFriendBlockListItemArray(Vector<PersonalContact> friendBlockListItemArray) {
        // Only swaps the reference; callers must notify the list afterwards, as the activity does
        // with refreshList.
        this.friendBlockListItemArray = friendBlockListItemArray;
    }
}
