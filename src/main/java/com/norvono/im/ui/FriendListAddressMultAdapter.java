package com.norvono.im.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvono.im.data.PersonalContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * 
 * <p>본 클래스는 주소록 추가를 위한 친구 리스트 어댑터이다.
 * 
 */
class FriendListAddressMultAdapter extends BaseAdapter implements SectionIndexer  {	
	
	private static FriendListAddressMultAdapter instance;
	
	LinkedHashMap<String, Integer> alphaIndex;

	Context context;
	LayoutInflater mInflater;

	FriendListViewHolder viewHolder;
	Vector<PersonalContact> friendlistItemArray; // 친구 리스트 아이템	

	String[] sections;
	int checkedNum = 0;
	String[] indexData;
	
	/**
	 * @param context 친구목록을 호출한 화면
	 * @param in_friendlistItem 화면에 표시할 친구 객체들
	 */
	public FriendListAddressMultAdapter(
			Context context, Vector<PersonalContact> in_friendlistItem)	{

		mInflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		friendlistItemArray = in_friendlistItem;
		
		this.context = context;
		alphaIndex = new LinkedHashMap<String, Integer>();
		setAlphaIndex();
	}

	/**
	 * 본 클래스의 인스턴스를 불러오는 함수
	 * @return 본 클래스의 인스턴스 객체
	 */
	public static FriendListAddressMultAdapter getInstance(){
		return instance;
	}

	/**
	 * 본 클래스의 인스턴스를 생성하는 함수
	 * 본 클래스는 싱글톤으로 제작되었으므로 하나의 인스턴스만 생성할 수 있다.
	 * @param context 친구목록을 호출한 화면
	 * @param in_friendlistItem 화면에 표시할 친구 객체들
	 * @return 본 클래스의 인스턴스 객체
	 */
	public static FriendListAddressMultAdapter getInstance(
			Context context, Vector<PersonalContact> in_friendlistItem)	{
		if(instance == null || instance.context != context){
			instance = new FriendListAddressMultAdapter(context, in_friendlistItem);
		}
		
		return instance;
	}

	/**
	 * Alphabet Indexing를 위하여 친구목록 리스트의 index를 설정하는 함수
	 */
	public synchronized void setAlphaIndex(){

		ArrayList<String> keyList = new ArrayList<String>();

		// 친구목록이 있는 경우
		if(friendlistItemArray != null){
			// 친구목록에 설정된 리스트 사이즈를 가져온다.
			int size = friendlistItemArray.size();

			alphaIndex.clear(); // 기존에 입력된 인덱스 리스트에 대하여 초기화를 실행한다.
			// 친구목록의 사이즈만큼 For문을 이용하여 반복한다.
			for(int i = size - 1 ; i >= 0; i --){
				// 친구목록의 인덱스 위치로 친구목록 리스트에서 설정된 친구의 채팅이름값을 가져와서 정렬하기위한 
				// 이름값을 가져온다.				
				String inital = friendlistItemArray.get(i).getInitialSound();	
				// 채팅이름 정렬 Map에 해당 채팅이름 값과 index위치값을 대입한다.
				alphaIndex.put(inital, i);
				// 사용되는 키값(채팅이름)값을 keyList에 추가한다.
				keyList.add(0,inital);
			}

			indexData = new String[alphaIndex.keySet().size()]; // 인덱스 데이터 배열을 초기화한다.

			alphaIndex.keySet().toArray(indexData); // 사용되는 키값들을 배열에 저장한다.
		}
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public int getCount() {
		// 친구목록이 있는 경우
		if(friendlistItemArray != null){
			// 친구의 목록의 리스트 수를 리턴한다.
			return friendlistItemArray.size();
		} else{ // 친구목록이 없는경우 0을 리턴한다.
			return 0;
		}
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		if(friendlistItemArray != null){
			return friendlistItemArray.get(position);
		} else{
			return null;
		}
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 친구 리스트를 갱신하는 함수
	 */
	public void refreshList(){
		// 친구 리스트 어댑터에 대한 갱신을 수행한다.
		((FriendListActivity)context).runOnUiThread( new Runnable() {
			@Override
			public void run() {			
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view  = convertView;

		if(friendlistItemArray != null){

			if(view == null){
				view = mInflater.inflate(R.layout.friendlist_item,parent, false);
				viewHolder = new FriendListViewHolder();
				viewHolder.user_img_bg = (ImageView) view.findViewById(R.id.friendlist_user_bg_image); // 친구 리스트에 친구이미지 설정
				viewHolder.user_img = (ImageView) view.findViewById(R.id.friendlist_user_image); // 친구 리스트에 대화 리스트에 친구이미지 설정
				viewHolder.check_img = (ImageView) view.findViewById(R.id.friendlist_check_image); // 체크박스
				viewHolder.username_text = (TextView) view.findViewById(R.id.friendlist_name_textview); // 대화 리스트의 친구 이름 표시부분 설정
				viewHolder.message_text = (TextView) view.findViewById(R.id.friendlist_state_textview1); // 대화 리스트의 마지막 대화내용 표시부 설정
				viewHolder.blockButton  = (TextView) view.findViewById(R.id.frindlist_block_button);
				viewHolder.member_img   = (ImageView) view.findViewById(R.id.friendlist_member_image);
				viewHolder.member_button= (TextView) view.findViewById(R.id.frindlist_member_button);

				// index 헤더 부분
				viewHolder.llHeader = (LinearLayout) view.findViewById(R.id.friendlist_llHeader);
				viewHolder.tvHeader = (TextView) view.findViewById(R.id.friendlist_tvHeader);
				viewHolder.llHeader.setVisibility(View.GONE);

				view.setTag(viewHolder);
			} else{
				viewHolder = (FriendListViewHolder) view.getTag();
			}

			
			// 초성이 바뀌는 위치에 index 헤더를 표시한다.
			String preInitial="";
			String initialSound = friendlistItemArray.get(position).getInitialSound();
			if(position>0)
				preInitial = friendlistItemArray.get(position-1).getInitialSound();
			if ((position == 0) || (initialSound.trim().length()>0 && initialSound.equals(preInitial)==false)) {
				viewHolder.llHeader.setVisibility(View.VISIBLE);
				viewHolder.tvHeader.setText(initialSound);
			} else {
				viewHolder.llHeader.setVisibility(View.GONE);
			}

			if(friendlistItemArray.get(position) != null){
				// 이미지의 사진 경로가 있는경우
				if(friendlistItemArray.get(position).getPicPath() != null
						&& friendlistItemArray.get(position).getPicPath().length() > 0){
					// Bg는 Profile Bg를 설정해준다.
					viewHolder.user_img_bg.setBackgroundResource(R.drawable.list_pic_picture_frame);
					viewHolder.user_img.setImageBitmap(friendlistItemArray.get(position).getUserPictureBitmap());					
				} else{
					viewHolder.user_img_bg.setBackgroundResource((R.drawable.list_pic_no_picture_nor));
					viewHolder.user_img.setImageBitmap(null);
				}

				// 체크박스 숨기기
				viewHolder.check_img.setVisibility(View.GONE);
				viewHolder.username_text.setText(friendlistItemArray.get(position).getDisplayName());	
				viewHolder.blockButton.setVisibility(View.INVISIBLE);
				viewHolder.message_text.setVisibility(View.GONE);
				
				// 회원 여부 표시
				if(friendlistItemArray.get(position).getDiv() != 1  ) {
					viewHolder.member_img.setVisibility(View.GONE);
					viewHolder.member_button.setVisibility(View.VISIBLE);	
				} else {
					viewHolder.member_img.setVisibility(View.VISIBLE);
					viewHolder.member_button.setVisibility(View.GONE);
				}
				
				
				// 친구 이미지에 목록 위치값을 태그로 저장한다.
				viewHolder.user_img.setTag(position);
				viewHolder.user_img_bg.setTag(position);
			}
		}
		return view;
	}
	/**
	 * 친구 목록을 리턴해주는 메소드
	 * @return 화면에 보여지는 친구 목록
	 */
	public Vector<PersonalContact> getFriendlistItemArray() {
		return friendlistItemArray;
	}

	/**	
	 * 친구 목록을 설정하는 메소드
	 * @param friendlistItemArray 설정할 친구 목록
	 */
	public void setFriendlistItemArray(Vector<PersonalContact> friendlistItemArray) {
		this.friendlistItemArray = friendlistItemArray;
		setAlphaIndex();
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public int getPositionForSection(int section) {
		int i = 0;
		if(sections != null && sections.length > section){
			String letter = sections[section];			
			return alphaIndex.get(letter);
		}
		return i;
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public int getSectionForPosition(int position) {
	      return 0;
	}

	/**
	 * {@InheritDoc}
	 */
	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * 친구 목록의 인덱스를 리턴해주는 메소드
	 * @return indexData 친구 목록 인덱스 값
	 */
	public String[] getIndexData() {
		return indexData;
	}

	/**
	 * 친구 목록의 정렬 리스트를 리턴해주는 메소드
	 * @return alphaIndex 친구 목록 정렬 리스트  값
	 */
	public LinkedHashMap<String, Integer> getAlphaIndex() {
		return alphaIndex;
	}
}
