/*
 * Builds ViewPager pages, each showing one PackageItem's contents as an audiocon list, a sticker
 * grid or an emoticon grid; the type field picks one of these for every page. For audiocon and
 * sticker pages, the last PackageItem is not shown as content. Its page instead holds a market
 * button, and clicking it posts EVENT_GO_MARKET_ACTIVITY to the hosting MessageListActivity's
 * handler. Each page view is its own pager key, so instantiateItem adds it to the pager and
 * destroyItem removes it. Adapters built for some pages are kept in fields and a list, which
 * callers reach through the getters.
 */
package com.norvono.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvono.im.data.MIMSConst;
import com.norvono.util.IMLog;

import java.util.ArrayList;

class ExerAdapter extends PagerAdapter implements View.OnClickListener
{
    /**
     * Used to build the list adapters. In onClick it is cast to MessageListActivity to reach its
     * handlerMsg, so it must be that activity whenever a market button can be clicked.
     */
    Context context;

    LayoutInflater mInflater;

    /**
     * Holds the position of the last page built in instantiateItem. This is not necessarily the
     * page on screen, because the pager may also build the pages beside it.
     */
    int currentViewIndex;

    /**
     * Must be set through setType to MIMSConst.TYPE_AUDIOCON, TYPE_STICKER or TYPE_EMOTICON before
     * pages are built, since it picks the layout and adapter for every page.
     */
    int type;

    /**
     * Holds one PackageItem per page, and getCount returns its size. For audiocon and sticker, the
     * last entry only marks the download page and its contents are never read.
     */
    ArrayList<PackageItem> ExerAdapterArrayList;

    /**
     * Holds audiocon adapters indexed by page position, filled in as pages are built.
     */
    ArrayList<AudioConListMultAdapter> audioConArrayListView;

    private MessageListActivity contex;

    /**
     * Holds the adapter of sticker page 0 and is replaced whenever that page is rebuilt.
     */
    StickerListMultAdapter mRecentStickerAdapter;

    /**
     * Holds the adapter of emoticon page 0 and is replaced whenever that page is rebuilt.
     */
    EmoticonListMultAdapter mRecentemoticonAdapter;

    /**
     * Stores only the list, the context and an inflater; type keeps its default until setType is
     * called.
     */
    public ExerAdapter(Context context, ArrayList<PackageItem> in_ExerAdapterArrayList)
    {
        this.ExerAdapterArrayList = in_ExerAdapterArrayList;
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.audioConArrayListView = new ArrayList<AudioConListMultAdapter>();
    }

    /**
     * The object is the View returned by instantiateItem, so removing it from the pager undoes the
     * addView made there.
     */
    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container)
    {
    }

    @Override
    public int getCount()
    {
        return ExerAdapterArrayList.size();
    }

    /**
     * Example: with four PackageItems and TYPE_STICKER, positions 0 to 2 get a grid of their
     * item's contents and position 3 gets the download button. With TYPE_EMOTICON all four get
     * grids, because that case has no download page.
     */
    @Override
    public Object instantiateItem(View convertView, int position)
    {
        View v = null;
        currentViewIndex = position;
        switch (type)
        {
            case MIMSConst.TYPE_AUDIOCON: // audiocon
                v = mInflater.inflate(R.layout.messagelist_audiocon_view_item,
                        null, false);
                ListView AudioConTempListView = (ListView) v
                        .findViewById(R.id.messagelist_audiocon_list);
                LinearLayout audioConDownLiner = (LinearLayout) v
                        .findViewById(R.id.messagelist_audiocon_download_linear);
                // The last position becomes the download page: the list is hidden, the download
                // layout is shown, and its button is routed to onClick.
                if (ExerAdapterArrayList.size() - 1 == position)
                {
                    AudioConTempListView.setVisibility(View.GONE);
                    audioConDownLiner.setVisibility(View.VISIBLE);
                    ImageButton marketGobut = (ImageButton) v
                            .findViewById(R.id.messagelist_audiocon_download_imagebut);
                    marketGobut.setOnClickListener(this);
                }
                else
                {
                    AudioConTempListView.setVisibility(View.VISIBLE);
                    audioConDownLiner.setVisibility(View.GONE);
                    AudioConListMultAdapter AudioConAdapter = new AudioConListMultAdapter(
                            context, ExerAdapterArrayList.get(position)
                                    .getContentsList());
                    // Only the first audiocon page's adapter gets setTitleview(false); the others
                    // keep the adapter's default.
                    if (position == 0)
                    {
                        AudioConAdapter.setTitleview(false);
                    }
                    
                    AudioConTempListView.setAdapter(AudioConAdapter);
                    try
                    {
                        // Stores the adapter at its page position and replaces an earlier one when
                        // the page is rebuilt. If position is past the end, for example page 3
                        // built while only pages 0 and 1 are stored, add throws
                        // IndexOutOfBoundsException and this adapter is not recorded.
                        if (position < audioConArrayListView.size())
                        {
                            audioConArrayListView.set(position, AudioConAdapter);
                        }
                        else
                        {
                            audioConArrayListView.add(position, AudioConAdapter);
                        }
                    }
                    catch (Exception e)
                    {
                        // position may lie beyond the current list size
                    }
                    
                }
                break;
            case MIMSConst.TYPE_STICKER: // sticker
                v = mInflater.inflate(R.layout.messagelist_sticker_view_item,
                        null, false);
                GridView stickerTempGridView = (GridView) v
                        .findViewById(R.id.messagelist_sticker_grid);
                LinearLayout sickerDownLiner = (LinearLayout) v
                        .findViewById(R.id.messagelist_sticker_download_linear);
                if (ExerAdapterArrayList.size() - 1 == position)
                {
                    stickerTempGridView.setVisibility(View.GONE);
                    sickerDownLiner.setVisibility(View.VISIBLE);
                    ImageButton marketGobut = (ImageButton) v
                            .findViewById(R.id.messagelist_sticker_download_imagebut);
                    marketGobut.setOnClickListener(this);
                }
                else
                {
                    stickerTempGridView.setVisibility(View.VISIBLE);
                    sickerDownLiner.setVisibility(View.GONE);
                    StickerListMultAdapter StickerAdapter = new StickerListMultAdapter(
                            context, ExerAdapterArrayList.get(position)
                                    .getContentsList());
                    stickerTempGridView.setAdapter(StickerAdapter);
                    if (position == 0)
                    {
                        mRecentStickerAdapter = StickerAdapter;
                    }
                }
                break;
            case MIMSConst.TYPE_EMOTICON: // emoticon
                IMLog.d("[TALKY]","ExerAdapter TYPE_EMOTICON p  == " + position);
                v = mInflater.inflate(
                        R.layout.messagelist_emoticon_view_item, null, false);
                GridView emoticonTempGridView = (GridView) v
                        .findViewById(R.id.messagelist_emoticon_grid);
                    // Emoticon pages have no download page, so every position, the last one
                    // included, gets a grid of its PackageItem's contents.
                    EmoticonListMultAdapter emoticonAdapter = new EmoticonListMultAdapter(
                            context,ExerAdapterArrayList.get(position).getContentsList() );
                    emoticonTempGridView.setAdapter(emoticonAdapter);                   
                    if(position == 0)
                    {
                        mRecentemoticonAdapter = emoticonAdapter;
                    }
                break;
        }
        ((ViewPager) convertView).addView(v, 0);
        // The inflated view is both the child added to the pager and the key returned to it, which
        // isViewFromObject compares by identity.
        return v;
    }

    @Override
    public boolean isViewFromObject(View convertView, Object obj)
    {
        // Identity comparison works because the key returned by instantiateItem is the page view
        // itself.
        return convertView == obj;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
    }

    @Override
    public Parcelable saveState()
    {
        // No adapter state is saved and restoreState ignores what it receives, so after a restore
        // the pages are rebuilt from the current list.
        return null;
    }

    @Override
    public void startUpdate(View container)
    {
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getCurrentViewIndex()
    {
        return currentViewIndex;
    }

    public void setCurrentViewIndex(int currentViewIndex)
    {
        this.currentViewIndex = currentViewIndex;
    }

    /**
     * Returns the live list rather than a copy, so callers see adapters stored by later page
     * builds.
     */
    public ArrayList<AudioConListMultAdapter> getAudioConArrayListView()
    {
        return audioConArrayListView;
    }

    public void setAudioConArrayListView(
            ArrayList<AudioConListMultAdapter> audioConArrayListView)
    {
        this.audioConArrayListView = audioConArrayListView;
    }

    public StickerListMultAdapter getmRecentStickerAdapter()
    {
        return mRecentStickerAdapter;
    }

    public void setmRecentStickerAdapter(
            StickerListMultAdapter mRecentStickerAdapter)
    {
        this.mRecentStickerAdapter = mRecentStickerAdapter;
    }

    public EmoticonListMultAdapter getmRecentemoticonAdapter()
    {
        return mRecentemoticonAdapter;
    }

    public void setmRecentemoticonAdapter(
            EmoticonListMultAdapter mRecentemoticonAdapter)
    {
        this.mRecentemoticonAdapter = mRecentemoticonAdapter;
    }

    /**
     * Each market button sends EVENT_GO_MARKET_ACTIVITY with a "selTab" int in its data: 502 for
     * the sticker button and 501 for the audiocon button. Other view ids send nothing, and the
     * obtained Message is then left unsent.
     */
    @Override
    public void onClick(View v)
    {
        Message hMsg = Message.obtain();
        hMsg.what = MessageListActivity.EVENT_GO_MARKET_ACTIVITY;
        Bundle b = new Bundle();
        switch (v.getId())
        {
            case R.id.messagelist_sticker_download_imagebut: // 마켓 바로가기
                b.putInt("selTab", 502);
                hMsg.setData(b);
                ((MessageListActivity) context).handlerMsg
                        .sendMessage(hMsg);
                break;
            case R.id.messagelist_audiocon_download_imagebut: // 마켓 바로가기
                b.putInt("selTab", 501);
                hMsg.setData(b);
                ((MessageListActivity) context).handlerMsg
                        .sendMessage(hMsg);
                break;
        }
    }

    public ArrayList<PackageItem> getExerAdapterArrayList()
    {
        return ExerAdapterArrayList;
    }

    /**
     * Only swaps the field; getCount and any pages built afterwards read the new list.
     */
    public void setExerAdapterArrayList(
            ArrayList<PackageItem> exerAdapterArrayList)
    {
        ExerAdapterArrayList = exerAdapterArrayList;
    }
}
