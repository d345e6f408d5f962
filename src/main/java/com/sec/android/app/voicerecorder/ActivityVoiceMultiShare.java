/*
 * Shows the external-storage AMR recordings as a checkable list with a "select all" header row and
 * returns the chosen ids and file names to the caller as the activity result. The selection is not
 * kept in this activity; every handler reads and mutates the shared list returned by
 * VRUtil.getDeleteIdList, where id 0 stands for the header row. onResume rebinds the MediaStore
 * cursor with listBinding, rebuilds the views in initView and re-syncs the header with the list,
 * and the touch and key listeners toggle ids on a down-then-up at the same row. softkeyShare turns
 * the list into the result intent. Broadcast receivers and a content observer close the screen on
 * low battery, storage changes, or any change to the audio table.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityVoiceMultiShare extends Activity
{
  private final String TAG = "ActivityVoiceClipMultiShare";
  
  /**
   * Cursor over the AMR rows, shared by the adapter, the select-all loops and softkeyShare;
   * listBinding closes it and queries a new one, and onDestroy closes the last one.
   */
  private Cursor mCursor = null;
  private VRSimpleCursorAdapter mListAdapter = null;
  /**
   * Row ids copied from the cursor by createClipArrayList; rebuilt on every rebind and cleared in
   * onDestroy.
   */
  private ArrayList<Long> mVoiceArrayList = null;
  private VRSoftKey mSoftKey = null;
  private View mSelectAllView = null;
  private BroadcastReceiver mSDCardCheckReceiver = null;
  /**
   * Created with the activity on the main thread, so the content observer's onChange is delivered
   * on that thread.
   */
  private Handler mObserverHandler = new Handler();
  private TextView checkListTextView = null;
  /**
   * Checkbox and child index recorded on a press; a release only toggles the row when it lands on
   * the same index, and both are reset (index to -1) after a toggle.
   */
  private CheckBox mPrevCheckBox = null;
  private LinearLayout mRootLayout = null;
  private ListView mListView = null;
  private Toast mtoast = null;
  private AlertDialog mLowBtteryPopup = null;
  /**
   * Size of the shared selection list after the last touch or key event, sentinel included; kept
   * across onResume so the rebuilt share button gets the right enabled state.
   */
  private int shareCount = 0;
  private int mOldPostion = -1;
  /**
   * Passed unchanged to VRSimpleCursorAdapter as its list type.
   */
  private int mListType = -1;
  /**
   * Set while the low-battery dialog is up so repeated battery broadcasts do not stack more
   * dialogs; cleared when the dialog is confirmed or cancelled.
   */
  private boolean mPopupLowBattShow = false;
  private ContentObserver mObserver;
  private Context mContext;
  
  /**
   * Clears the shared selection list so ids from an earlier instance are not carried over, then
   * registers the receiver and observer that onDestroy unregisters.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.v("ActivityVoiceClipMultiShare", "onCreate E");
    
    mContext = this;
    
    mListType = 5;
    
    mVoiceArrayList = new ArrayList<Long>();
    
    // Built once and reused; softkeyShare cancels it before showing so repeated taps restart it
    // instead of queueing.
    this.mtoast = Toast.makeText(this, R.string.no_file_selected, Toast.LENGTH_SHORT);
    
    VRUtil.destroyDeletIdList();
    
    registerStatusReceiver();
    
    registerMediaChangeReceiver();
  }
  
  /**
   * The cursor is bound before initView because initView attaches mListAdapter to the freshly
   * inflated list view; on the first resume mListView is still null, so listBinding only creates
   * the adapter.
   */
  protected void onResume()
  {
    super.onResume();
    if (this.mRootLayout != null) {
      this.mRootLayout.removeAllViews();
    }
    listBinding();
    
    initView();
    if (this.mListAdapter != null) {
      this.mListAdapter.notifyDataSetChanged();
    }
    // When the list is not exactly every row plus the sentinel, the header is unticked and, if the
    // list still holds at least one id per row, the sentinel is passed to VRUtil.deleteId.
    // Example: 3 rows with list {0,a,b,c} is left as is; if a row vanished and the cursor now has
    // 2, size 4 differs from 3, so the header is cleared and 4 >= 2 drops the sentinel.
    if (this.mListAdapter != null && this.mCursor != null && this.mListAdapter.getCount() + 1 != VRUtil.getDeleteIdList().size())
    {
      setSelectAllUnCheckView();
      ArrayList<Long> checkedIdList = VRUtil.getDeleteIdList();
      if (checkedIdList.size() >= this.mCursor.getCount()) {
        VRUtil.deleteId(0L);
      }
    }
    checkLowBattery();
    // Paired with the unregister in onPause so storage broadcasts are only handled while the
    // screen is in the foreground.
    registerExternalStorageListener();
  }
  
  protected void onPause()
  {
    // Unregisters before super.onPause; the listener also nulls the receiver so the next onResume
    // builds a fresh one.
    unRegisterExternalStorageListener();
    super.onPause();
  }
  
  /**
   * Dismissing a still-showing low-battery dialog keeps its window from outliving the activity;
   * the selection list is cleared here as well as in onCreate.
   */
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.mLowBtteryPopup != null && this.mLowBtteryPopup.isShowing()) {
      this.mLowBtteryPopup.dismiss();
    }
    if (this.mCursor != null) {
      this.mCursor.close();
    }
    if (this.mVoiceArrayList != null) {
      this.mVoiceArrayList.clear();
    }
    VRUtil.destroyDeletIdList();
    unRegisterStatusReceiver();
    unRegisterMediaChangeReceiver();
  }
  
  /**
   * Back finishes the activity and then still passes the event to the default handling for its
   * return value.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean isKeyUp;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
      isKeyUp = super.onKeyUp(keyCode, event);
    } else {
      isKeyUp = super.onKeyUp(keyCode, event);
    }
    return isKeyUp;
  }
  
  /**
   * Queries MediaStore for AMR audio, newest first, and swaps in a new adapter; also called by the
   * storage receiver when a media scan finishes, when the list view already exists and gets the
   * adapter directly.
   */
  public void listBinding()
  {
    Log.v("ActivityVoiceClipMultiShare", "listBinding E");
    int[] viewIds = getviewIds();
    if (this.mCursor != null)
    {
      Log.i("ActivityVoiceClipMultiShare", "Closing previously opened cursor.");
      
      this.mCursor.close();
      this.mCursor = null;
    }
    StringBuilder where = new StringBuilder();
    
    where.append("mime_type = 'audio/amr'");
    

    String whereClause = where.toString();
    // Paired by index with getviewIds: title goes to topLabel, date_modified to bottomLabel,
    // duration to bottomRightLabel and _id to the delete image view.
    String[] clipColumn = { "_id", "title", "date_modified", "duration" };
    try
    {
      // The projection is null, so all columns are returned; query errors leave mCursor null and
      // fall into the no-file branch below.
      this.mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereClause, null, "date_modified DESC");
    }
    catch (SQLiteException e)
    {
      Log.e("ActivityVoiceClipMultiShare", "listBinding - SQLiteException :" + e);
      this.mCursor = null;
    }
    catch (UnsupportedOperationException e)
    {
      Log.e("ActivityVoiceClipMultiShare", "listBinding - UnsupportedOperationException :" + e);
      this.mCursor = null;
    }
    // With no cursor there is nothing to list, so the no-file screen is opened and this activity
    // finishes.
    if (this.mCursor == null)
    {
      Log.e("ActivityVoiceClipMultiShare", "listBinding cusor null");
      VRIntent.startNoFileActivity(this);
      finish();
    }
    else
    {
      Log.v("ActivityVoiceClipMultiShare", "listBinding - mCursor :" + this.mCursor.getCount());
      
      this.mListAdapter = new VRSimpleCursorAdapter(this, R.layout.vr_list_row_checkbox, this.mListType, this.mCursor, clipColumn, viewIds);
      if (this.mListView != null) {
        this.mListView.setAdapter(this.mListAdapter);
      }
      
      createClipArrayList();
    }
  }
  
  private int[] getviewIds()
  {
    int[] viewIds = { R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel, R.id.VoiceClipDeleteImageView };
    return viewIds;
  }
  
  /**
   * Walks every cursor row and stores its column 0 as a long, clearing earlier contents first so a
   * rebind does not duplicate ids.
   */
  public void createClipArrayList()
  {
    if (this.mCursor == null) {
      Log.e("ActivityVoiceClipMultiShare", "mCursor is null!");
    } else {
      if (this.mVoiceArrayList.size() > 0) {
        this.mVoiceArrayList.clear();
      }
      // The cursor may have been moved by an earlier loop, so it is rewound before reading; on
      // zero rows the loop body never runs.
      this.mCursor.moveToFirst();
      for (int i = 0; i < this.mCursor.getCount(); i++)
      {
        long id = this.mCursor.getLong(0);
        this.mVoiceArrayList.add(Long.valueOf(id));
        
        this.mCursor.moveToNext();
      }
    }
  }
  
  /**
   * Inflates a new layout on every resume, so the header and listeners are rebuilt each time and
   * the header's checked state is restored from the shared list.
   */
  private void initView()
  {
    setContentView(R.layout.voice_clip_view);
    
    this.mRootLayout = findViewById(R.id.deletelist);
    
    this.mListView = findViewById(android.R.id.list);
    
    this.mListView.setClickable(true);
    this.mSelectAllView = addSelectAll();
    
    // The header is added before setAdapter, so it occupies list position 0 and its checkbox
    // carries the sentinel tag 0.
    this.mListView.addHeaderView(this.mSelectAllView);
    
    this.mSoftKey = findViewById(R.id.softkey);
    this.mSoftKey.getLeftButton().setText(R.string.share);
    this.mSoftKey.getRightButton().setText(R.string.Cancel);
    
    this.mSoftKey.getLeftButton().setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        ActivityVoiceMultiShare.this.softkeyShare(null);
      }
    });
    this.mSoftKey.getRightButton().setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        ActivityVoiceMultiShare.this.finish();
      }
    });
    // Restores the share button's enabled state from the count kept from before the pause.
    setSoftKeyEffect(this.shareCount);
    
    this.mListView.setAdapter(this.mListAdapter);
    
    this.mListView.setItemsCanFocus(false);
    
    this.mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    
    // Enter handling toggles the selected row the same way the touch listener does, with key down
    // and key up in place of touch down and up, and consumes the event.
    this.mListView.setOnKeyListener(new View.OnKeyListener()
    {
      public boolean onKey(View view, int keyCode, KeyEvent event)
      {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER)
        {
          final Cursor c = ActivityVoiceMultiShare.this.mCursor;
          if ((c == null) || (view == null)) {
            return false;
          }
          int count = c.getCount();
          if (count <= 0) {
            return false;
          }
          ListView listview = (ListView)view;
          // Selected position minus the first visible position gives the index of the row among
          // the list's current children, which is what getChildAt needs.
          int position = listview.getSelectedItemPosition();
          position -= listview.getFirstVisiblePosition();
          
          int mTotalItems = listview.getChildCount();
          // Rules out no selection (negative) and a row that is not currently laid out.
          if ((position < 0) || (position >= mTotalItems)) {
            return false;
          }
          CheckBox checkbox = (CheckBox)ActivityVoiceMultiShare.this.getCheckBox(listview.getChildAt(position));
          if (checkbox != null)
          {
            // Row and header checkboxes carry their id as a Long tag; 0 means the header.
            long id = ((Long)checkbox.getTag()).longValue();
            ArrayList<Long> list = VRUtil.getDeleteIdList();
            
            // Whether the id is already in the shared list decides whether the release unselects
            // or selects it.
            boolean existId = VRUtil.checkIdExist(id);
            if (existId) {
              switch (event.getAction())
              {
              // On press the box shows its current checked state as feedback; the real toggle
              // waits for the release.
              case KeyEvent.ACTION_DOWN: 
                if (id == 0L) {
                  ActivityVoiceMultiShare.this.mSelectAllView.setPressed(true);
                }
                checkbox.setChecked(true);
                ActivityVoiceMultiShare.this.mPrevCheckBox = checkbox;
                ActivityVoiceMultiShare.this.mOldPostion = position;
                ActivityVoiceMultiShare.this.mPrevCheckBox.invalidate();
                break;
              case KeyEvent.ACTION_UP: 
                if (ActivityVoiceMultiShare.this.mOldPostion == position)
                {
                  checkbox.setChecked(false);
                  if (id == 0L)
                  {
                    ActivityVoiceMultiShare.this.mSelectAllView.setPressed(false);
                    // Unselecting all empties the list, and notifyDataSetInvalidated makes the
                    // rows redraw their boxes unchecked.
                    list.clear();
                    
                    ActivityVoiceMultiShare.this.mListAdapter.notifyDataSetInvalidated();
                  }
                  else
                  {
                    // Unselecting one row means not everything is selected any more, so the header
                    // is cleared and the sentinel dropped along with the row's id.
                    if (ActivityVoiceMultiShare.this.mSelectAllView != null)
                    {
                      ActivityVoiceMultiShare.this.setSelectAllUnCheckView();
                      VRUtil.deleteId(0L);
                    }
                    VRUtil.deleteId(id);
                    checkbox.invalidate();
                  }
                  view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                  
                  ActivityVoiceMultiShare.this.mPrevCheckBox = null;
                  ActivityVoiceMultiShare.this.mOldPostion = -1;
                  
                  break;
                }
                break;
              }
            } else {
              switch (event.getAction())
              {
              case KeyEvent.ACTION_DOWN: 
                if (id == 0L) {
                  ActivityVoiceMultiShare.this.mSelectAllView.setPressed(true);
                }
                checkbox.setChecked(false);
                ActivityVoiceMultiShare.this.mPrevCheckBox = checkbox;
                ActivityVoiceMultiShare.this.mOldPostion = position;
                ActivityVoiceMultiShare.this.mPrevCheckBox.invalidate();
                break;
              case KeyEvent.ACTION_UP: 
                if (ActivityVoiceMultiShare.this.mOldPostion == position)
                {
                  checkbox.setChecked(true);
                  if (id == 0L)
                  {
                    Log.v("ActivityVoiceClipMultiShare", "onKey() - select all!" + count);
                    
                    ActivityVoiceMultiShare.this.mSelectAllView.setPressed(false);
                    // Select all rebuilds the list from the cursor: with 3 rows a, b, c it becomes
                    // {0, a, b, c}, so its size is the row count plus one.
                    list.clear();
                    
                    list.add(Long.valueOf(id));
                    c.moveToFirst();
                    for (int i = 0; i < count; i++)
                    {
                      list.add(Long.valueOf(c.getLong(0)));
                      c.moveToNext();
                    }
                    ActivityVoiceMultiShare.this.mListAdapter.notifyDataSetInvalidated();
                  }
                  else
                  {
                    list.add(Long.valueOf(id));
                    
                    checkbox.invalidate();
                  }
                  view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                  
                  ActivityVoiceMultiShare.this.mPrevCheckBox = null;
                  ActivityVoiceMultiShare.this.mOldPostion = -1;
                }
                break;
              }
            }
            // The count includes the sentinel, so it is zero only when nothing at all is selected,
            // and only then is share disabled.
            ActivityVoiceMultiShare.this.shareCount = list.size();
            ActivityVoiceMultiShare.this.setSoftKeyEffect(ActivityVoiceMultiShare.this.shareCount);
            // The header row is skipped here. For other rows, once the list holds exactly one id
            // per row, the sentinel is added and the header is ticked.
            if (id != 0L)
            {
              ArrayList<Long> deleteList = VRUtil.getDeleteIdList();
              if (deleteList.size() == count)
              {
                checkbox = ActivityVoiceMultiShare.this.getSelectAllCheckView();
                list.add(Long.valueOf(0L));
                if (checkbox != null)
                {
                  checkbox.setChecked(true);
                  checkbox.invalidate();
                }
              }
            }
          }
          handled = true;
        }
        return handled;
      }
    });
    // Runs the same selection logic as the key listener for touch down and up, but always returns
    // false so the ListView still gets the events for scrolling and its own press handling.
    this.mListView.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View view, MotionEvent event)
      {
        Cursor c = ActivityVoiceMultiShare.this.mCursor;
        if ((c == null) || (view == null)) {
          return false;
        }
        int count = c.getCount();
        if (count <= 0) {
          return false;
        }
        int x = (int)event.getX();
        int y = (int)event.getY();
        ListView listview = (ListView)view;
        
        // pointToPosition gives the adapter position under the finger, header included;
        // subtracting the first visible position turns it into a child index.
        int position = listview.pointToPosition(x, y);
        position -= listview.getFirstVisiblePosition();
        Log.v("ActivityVoiceClipMultiShare", "onTouch() - position :" + position);
        Log.v("ActivityVoiceClipMultiShare", "onTouch() - listview.getChildCount()" + listview.getChildCount());
        if ((position < 0) || (position >= listview.getChildCount()))
        {
          Log.v("ActivityVoiceClipMultiShare", "onTouch() - position is null");
          return false;
        }
        CheckBox checkbox = (CheckBox)ActivityVoiceMultiShare.this.getCheckBox(listview.getChildAt(position));
        
        Log.v("ActivityVoiceClipMultiShare", "onTouch() - checkbox :" + checkbox);
        if (checkbox != null)
        {
          long id = ((Long)checkbox.getTag()).longValue();
          ArrayList<Long> list = VRUtil.getDeleteIdList();
          Log.v("ActivityVoiceClipMultiShare", "onTouch() - id :" + id);
          
          boolean existId = VRUtil.checkIdExist(id);
          if (existId) {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN: 
              if (id == 0L) {
                ActivityVoiceMultiShare.this.mSelectAllView.setPressed(true);
              }
              // Same press feedback as the key path; mOldPostion guards against a finger that
              // moves to another row before lifting.
              checkbox.setChecked(true);
              ActivityVoiceMultiShare.this.mPrevCheckBox = checkbox;
              ActivityVoiceMultiShare.this.mOldPostion = position;
              ActivityVoiceMultiShare.this.mPrevCheckBox.invalidate();
              break;
            case MotionEvent.ACTION_UP: 
              if (ActivityVoiceMultiShare.this.mOldPostion == position)
              {
                checkbox.setChecked(false);
                if (id == 0L)
                {
                  Log.v("ActivityVoiceClipMultiShare", "onTouch() - UnSelect all!");
                  
                  ActivityVoiceMultiShare.this.mSelectAllView.setPressed(false);
                  list.clear();
                  
                  ActivityVoiceMultiShare.this.mListAdapter.notifyDataSetInvalidated();
                }
                else
                {
                  if (ActivityVoiceMultiShare.this.mSelectAllView != null)
                  {
                    ActivityVoiceMultiShare.this.setSelectAllUnCheckView();
                    VRUtil.deleteId(0L);
                  }
                  VRUtil.deleteId(id);
                  checkbox.invalidate();
                }
                view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                
                ActivityVoiceMultiShare.this.mPrevCheckBox = null;
                ActivityVoiceMultiShare.this.mOldPostion = -1;
                
                break;
              }
              break;
            }
          } else {
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN: 
              if (id == 0L) {
                ActivityVoiceMultiShare.this.mSelectAllView.setPressed(true);
              }
              checkbox.setChecked(false);
              ActivityVoiceMultiShare.this.mPrevCheckBox = checkbox;
              ActivityVoiceMultiShare.this.mOldPostion = position;
              ActivityVoiceMultiShare.this.mPrevCheckBox.invalidate();
              break;
            case MotionEvent.ACTION_UP: 
              if (ActivityVoiceMultiShare.this.mOldPostion == position)
              {
                checkbox.setChecked(true);
                if (id == 0L)
                {
                  Log.v("ActivityVoiceClipMultiShare", "onTouch() - select all!" + count);
                  
                  ActivityVoiceMultiShare.this.mSelectAllView.setPressed(false);
                  list.clear();
                  
                  list.add(Long.valueOf(id));
                  c.moveToFirst();
                  for (int i = 0; i < count; i++)
                  {
                    list.add(Long.valueOf(c.getLong(0)));
                    c.moveToNext();
                  }
                  ActivityVoiceMultiShare.this.mListAdapter.notifyDataSetInvalidated();
                }
                else
                {
                  list.add(Long.valueOf(id));
                  
                  checkbox.invalidate();
                }
                view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                
                ActivityVoiceMultiShare.this.mPrevCheckBox = null;
                ActivityVoiceMultiShare.this.mOldPostion = -1;
              }
              break;
            }
          }
          ActivityVoiceMultiShare.this.shareCount = list.size();
          ActivityVoiceMultiShare.this.setSoftKeyEffect(ActivityVoiceMultiShare.this.shareCount);
          if (id != 0L)
          {
            ArrayList<Long> deleteList = VRUtil.getDeleteIdList();
            
            Log.d("ActivityVoiceClipMultiShare", "ActivityVoiceClipMultiShare - " + deleteList.size() + " - " + ActivityVoiceMultiShare.this.mCursor.getCount());
            
            Log.d("ActivityVoiceClipMultiShare", "ActivityVoiceClipMultiShare - " + deleteList.size() + " - " + count);
            // After a row is selected one by one, reaching exactly one id per cursor row (3 rows,
            // list {a,b,c}) appends the sentinel and ticks the header; later events see size 4 and
            // do not add it again.
            if (deleteList.size() == count)
            {
              checkbox = ActivityVoiceMultiShare.this.getSelectAllCheckView();
              list.add(Long.valueOf(0L));
              if (checkbox != null)
              {
                checkbox.setChecked(true);
                checkbox.invalidate();
              }
            }
          }
        }
        // Returning false on every path leaves scrolling and fling handling to the ListView.
        return false;
      }
    });
  }
  
  /**
   * Inflates the select-all header and tags its checkbox with 0 so the shared handlers recognise
   * it; the box starts checked only if the shared list already holds the sentinel.
   */
  private View addSelectAll()
  {
    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    View linearLayout = inflater.inflate(R.layout.voice_delete_select_all_item, null);
    
    this.checkListTextView = linearLayout.findViewById(R.id.videolist_selectall_itemview_text);
    this.checkListTextView.setText(getString(R.string.select_all));
    
    CheckBox checkbox = linearLayout.findViewById(R.id.videolist_selectall_itemview_checkbox);
    checkbox.setTag(new Long(0L));
    ArrayList<Long> list = VRUtil.getDeleteIdList();
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).longValue() == 0L)
      {
        checkbox.setChecked(true);
        break;
      }
    }
    return linearLayout;
  }
  
  /**
   * Returns the first direct child that is a CheckBox with a non-null tag, or null for a null view
   * or a row without one; nested children are not searched.
   */
  private View getCheckBox(View view)
  {
    Log.v("ActivityVoiceClipMultiShare", "getCheckBox E");
    ViewGroup viewGroup = (ViewGroup)view;
    if (viewGroup != null)
    {
      Log.v("ActivityVoiceClipMultiShare", "getCheckBox : viewGroup not null");
      for (int i = 0; i < viewGroup.getChildCount(); i++)
      {
        View v = viewGroup.getChildAt(i);
        if ((v instanceof CheckBox))
        {
          CheckBox inputField = (CheckBox)v;
          if (inputField.getTag() != null)
          {
            Log.v("ActivityVoiceClipMultiShare", "getCheckBox : getTag not null");
            return inputField;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Only the header's view state is changed here; callers change the shared list themselves.
   */
  private void setSelectAllUnCheckView()
  {
    CheckBox checkbox = getSelectAllCheckView();
    if (checkbox != null)
    {
      checkbox.setChecked(false);
      checkbox.invalidate();
    }
  }
  
  /**
   * Same direct-child search as getCheckBox, applied to the header view; null before the header is
   * built.
   */
  private CheckBox getSelectAllCheckView()
  {
    CheckBox setView = null;
    ViewGroup viewGroup = (ViewGroup)this.mSelectAllView;
    if (viewGroup != null) {
      for (int i = 0; i < viewGroup.getChildCount(); i++)
      {
        View v = viewGroup.getChildAt(i);
        if ((v instanceof CheckBox))
        {
          CheckBox inputField = (CheckBox)v;
          if (inputField.getTag() != null)
          {
            setView = inputField;
            return setView;
          }
        }
      }
    }
    return setView;
  }
  
  /**
   * When every row is selected the list also holds the sentinel, so the sentinel is passed to
   * VRUtil.deleteId first: {0,a,b,c} with 3 rows has size 3+1 >= 3. An empty list only shows the
   * toast.
   */
  public void softkeyShare(View v)
  {
    ArrayList<Long> checkedIdList = VRUtil.getDeleteIdList();
    if (checkedIdList.size() >= this.mCursor.getCount()) {
      VRUtil.deleteId(0L);
    }
    if (checkedIdList.size() == 0)
    {
      this.mtoast.cancel();
      this.mtoast.show();
    }
    else
    {
      // If no id resolves to a file name the method returns without a result and the screen stays
      // open.
      String[] file = getSelectedFile(checkedIdList);
      if (file != null)
      {
        // ids holds every id in the list, including ones whose name did not resolve, so the ID and
        // FILE extras can differ in length.
        long[] ids = new long[checkedIdList.size()];
        if (!checkedIdList.isEmpty()) {
          for (int i = 0; i < ids.length; i++)
          {
            Long temp = checkedIdList.get(i);
            ids[i] = temp.longValue();
          }
        }
        Intent result = new Intent();
        result.putExtra("ID", ids);
        result.putExtra("FILE", file);
        setResult(RESULT_OK, result);
        finish();
      }
    }
  }
  
  /**
   * Share is usable only while the count is nonzero; the same button is wired to softkeyShare in
   * initView.
   */
  public void setSoftKeyEffect(int count)
  {
    if (count == 0) {
      this.mSoftKey.getLeftButton().setEnabled(false);
    } else {
      this.mSoftKey.getLeftButton().setEnabled(true);
    }
  }
  
  /**
   * Looks up each id's name through VRUtil.getFileName and skips nulls; returns null rather than
   * an empty array when none resolve, which softkeyShare treats as nothing to share.
   */
  private String[] getSelectedFile(ArrayList<Long> list)
  {
    String[] file = null;
    String title = null;
    ArrayList<String> file_list = new ArrayList<String>();
    for (int i = 0; i < list.size(); i++)
    {
      title = VRUtil.getFileName(this, list.get(i).longValue());
      if (title != null) {
        file_list.add(title);
      }
    }
    if (file_list.size() == 0)
    {
      file = null;
    }
    else
    {
      file = new String[file_list.size()];
      file_list.toArray(file);
    }
    return file;
  }
  
  /**
   * A false result from VRUtil.batteryCheck raises the low-battery dialog; an IOException from the
   * check is only printed.
   */
  public void checkLowBattery()
  {
    try
    {
      if (!VRUtil.batteryCheck()) {
        popupLowBattery(this);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  private void popupLowBattery(Activity activity)
  {
    if (!this.mPopupLowBattShow)
    {
      this.mPopupLowBattShow = true;
      AlertDialog.Builder popup = new AlertDialog.Builder(this);
      
      popup.setMessage(R.string.low_batt_msg);
      // Confirming or cancelling both broadcast the recorder's destroy intent and close this
      // screen, then clear the flag.
      popup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          VRIntent.sendDestroyBroadcast(ActivityVoiceMultiShare.this);
          ActivityVoiceMultiShare.this.finish();
          ActivityVoiceMultiShare.this.mPopupLowBattShow = false;
        }
      });
      popup.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public void onCancel(DialogInterface dialog)
        {
          VRIntent.sendDestroyBroadcast(ActivityVoiceMultiShare.this);
          ActivityVoiceMultiShare.this.finish();
          ActivityVoiceMultiShare.this.mPopupLowBattShow = false;
        }
      });
      this.mLowBtteryPopup = popup.create();
      this.mLowBtteryPopup.show();
    }
  }
  
  /**
   * Runs checkLowBattery on each battery update and closes this screen on the recorder's finish
   * broadcast.
   */
  private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (action.equals("android.intent.action.BATTERY_CHANGED")) {
        ActivityVoiceMultiShare.this.checkLowBattery();
      } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {
        ActivityVoiceMultiShare.this.finish();
      }
    }
  };
  
  private void registerStatusReceiver()
  {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
    intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
    // BATTERY_CHANGED is sticky, so registering delivers the current battery state at once and the
    // battery check runs during onCreate; delivery is limited to senders holding the recorder
    // callback permission.
    registerReceiver(this.mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
  }
  
  public void unRegisterStatusReceiver()
  {
    if (this.mStatusReceiver != null) {
      unregisterReceiver(this.mStatusReceiver);
    }
  }
  
  /**
   * Storage changes end this screen: unmount, bad removal and removal switch the settings to
   * internal storage before broadcasting destroy, mount shows a notice first, and a finished media
   * scan only rebinds the list.
   */
  private void registerExternalStorageListener()
  {
    if (this.mSDCardCheckReceiver == null) {
      this.mSDCardCheckReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context context, Intent intent)
        {
          if (intent.getAction().equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
            ActivityVoiceMultiShare.this.listBinding();
          } else if ((intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) || (intent.getAction().equals("android.intent.action.MEDIA_BAD_REMOVAL")) || (intent.getAction().equals("android.intent.action.MEDIA_REMOVED")))
          {
            Log.v("ActivityVoiceClipMultiShare", "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
            
            VRSettings.getVRSettings(ActivityVoiceMultiShare.this).setInternalStorageSelected(true);
            VRIntent.sendDestroyBroadcast(ActivityVoiceMultiShare.this);
            ActivityVoiceMultiShare.this.finish();
          }
          else if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED"))
          {
            Log.v("ActivityVoiceClipMultiShare", "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
            String app = context.getString(R.string.app_name);
            String str = context.getString(R.string.sd_card_inserted_app_destroy, new Object[] { app });
            Toast.makeText(ActivityVoiceMultiShare.this, str, Toast.LENGTH_SHORT).show();
            
            VRIntent.sendDestroyBroadcast(ActivityVoiceMultiShare.this);
            ActivityVoiceMultiShare.this.finish();
          }
        }
      };
    }
    IntentFilter iFilter = new IntentFilter();
    iFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
    iFilter.addAction("android.intent.action.MEDIA_MOUNTED");
    iFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
    iFilter.addAction("android.intent.action.MEDIA_REMOVED");
    iFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
    // Media broadcasts carry a file URI as data, so without the file scheme the filter would not
    // match them.
    iFilter.addDataScheme("file");
    
    registerReceiver(this.mSDCardCheckReceiver, iFilter);
  }
  
  private void unRegisterExternalStorageListener()
  {
    if (this.mSDCardCheckReceiver != null)
    {
      unregisterReceiver(this.mSDCardCheckReceiver);
      this.mSDCardCheckReceiver = null;
    }
  }
  
  /**
   * Any change under the external audio URI, descendants excluded, clears the shared selection and
   * finishes, since the listed rows may no longer match the cursor.
   */
  private void registerMediaChangeReceiver()
  {
    Log.d("ActivityVoiceClipMultiShare", "registerMediaChangeReceiver E");
    ContentObserver observer = new ContentObserver(this.mObserverHandler)
    {
      public void onChange(boolean selfChange)
      {
        Log.d("ActivityVoiceClipMultiShare", "registerMediaChangeReceiver - onChange");
        VRUtil.destroyDeletIdList();
        ActivityVoiceMultiShare.this.finish();
      }
    };
    Uri uriAudio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    ContentResolver cr = this.mContext.getContentResolver();
    this.mObserver = observer;
    cr.registerContentObserver(uriAudio, false, this.mObserver);
  }
  
  /**
   * Uses the observer stored at registration, so it must run after registerMediaChangeReceiver;
   * onDestroy is the only caller.
   */
  private void unRegisterMediaChangeReceiver()
  {
    ContentResolver cr = this.mContext.getContentResolver();
    Log.d("ActivityVoiceClipMultiShare", "unRgisterMediaChangeReceiver; mObserver =  " + this.mObserver);
    if (this.mObserver != null) {
      cr.unregisterContentObserver(this.mObserver);
    }
  }
}
