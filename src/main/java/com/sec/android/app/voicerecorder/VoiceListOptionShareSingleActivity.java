/*
 * Shows the device's audio recordings, newest first, as a single-choice list and shares the one
 * the user picks. onCreate builds the list view, then listBinding queries MediaStore and binds the
 * cursor to a VRSimpleCursorAdapter. Tapping a row stores its id in mCurrentSelectedId, which
 * enables the Done menu item and is read by softkeyShare to look up the file name and pass it to
 * VoiceListOptionShareAppListActivity.singleSend. The open cursor is shared state: listBinding
 * replaces it on every rebind and onDestroy closes it. mEventHandler, given to VRIntent, either
 * finishes the screen or rebinds the list, depending on the message code.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;

import java.util.ArrayList;

public class VoiceListOptionShareSingleActivity extends Activity implements AdapterView.OnItemClickListener {
  
  private static final String TAG = "VoiceListOptionShareSingleActivity";
  /**
   * Cursor over the matching audio rows, owned by this activity and closed before each requery and
   * in onDestroy.
   */
  private Cursor mCursor = null;
  private ActionBar mActionBar;
  private VRSimpleCursorAdapter mListAdapter = null;
  
  /**
   * Id of the tapped row, with -1 meaning nothing is chosen; -1 disables Done and makes
   * softkeyShare show a toast instead of sharing.
   */
  private long mCurrentSelectedId = -1;
  private int mListType = -1;
  private ListView mList;
  /**
   * Row ids copied out of the cursor by createClipArrayList, in the cursor's date_modified DESC
   * order.
   */
  private ArrayList<Long> mVoiceArrayList = new ArrayList<Long>();
  private Toast mtoast = null;
  private MenuItem mOk;
  private MenuItem mCancel;
  private VRIntent mVRIntent;
  
  /**
   * Receives messages posted through the VRIntent built in onCreate: codes 4070, 4080 and 4095
   * close the screen, 4053 requeries the list, and any other code is ignored.
   */
  private Handler mEventHandler = new Handler()
  {
      @Override
      public void handleMessage(Message msg)
      {
          switch (msg.what) {
          case VRConsts.BroadcastMessage.FINISH:
          case VRConsts.BroadcastMessage.LOW_BATTERY:
          case VRConsts.BroadcastMessage.FILE_DELETE:
              finish();
              break;
          case VRConsts.BroadcastMessage.SD_SCAN_FINISH:
              listBinding();
              break;
          default:
              break;
          }
          super.handleMessage(msg);
      }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      VRLog.V(TAG, "onCreate");
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_common_listview_buttons);
      // Passed unchanged to every VRSimpleCursorAdapter that listBinding creates.
      mListType = VRUtil.LIST_TYPE_SINGLE_SHARE;
      mActionBar = getActionBar();
      if (mActionBar != null)
      {
          mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
          mActionBar.setDisplayUseLogoEnabled(true);
          mActionBar.setDisplayShowTitleEnabled(false);
          mActionBar.show();
      }
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.privateFlags |= 0x200;
      getWindow().setAttributes(lp);
      // initView must run before listBinding, because listBinding sets its adapter on mList.
      initView();
      listBinding();
      // Receivers are registered only after the first bind; onDestroy unregisters them by passing
      // false.
      mVRIntent= new VRIntent(this, mEventHandler);
      mVRIntent.registerBroadcastReceiversForActivity(true);
      VRLog.secD(TAG, "onCreate() END");
  }

  public long getCurrentId() {
      return mCurrentSelectedId;
  }
  @Override
  protected void onResume()
  {
      VRLog.V(TAG, "onResume");
      super.onResume();
      // Redraws the rows so they match the current selection when the screen comes back.
      if (mListAdapter != null)
      {
          mListAdapter.notifyDataSetChanged();
      }
      // Not every build of ListView has registerIRMotion, so a NoSuchMethodError is only logged
      // and the list works without it.
      try
      {
      }
      catch (NoSuchMethodError e)
      {
          VRLog.V(TAG, "this model has no IRMotion");
      }
      VRLog.secD(TAG, "onResume() END");
  }

  @Override
  protected void onPause()
  {
      try
      {
      }
      catch (NoSuchMethodError e)
      {
          VRLog.V(TAG, "this model has no IRMotion");
      }
      super.onPause();
  }
  
  @Override
  protected void onDestroy()
  {
      VRLog.V(TAG, "onDestroy()");
      if (mCursor != null && !mCursor.isClosed())
      {
          mCursor.close();
          mCursor = null;
      }
      mVRIntent.registerBroadcastReceiversForActivity(false);
      super.onDestroy();
      VRLog.secD(TAG, "onDestroy() END");
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
      
      boolean isConsumed;
      // The back key closes the screen when it is released.
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
          finish();
          isConsumed = super.onKeyUp(keyCode, event);
      }
      else
      {
          isConsumed = super.onKeyUp(keyCode, event);
      }
      return isConsumed;
  }

  /**
   * Rebuilds the list from a new MediaStore query that uses VRUtil.getListQuery as the selection
   * and sorts by date_modified descending. If the query throws a SQLite or unsupported-operation
   * error, mCursor stays null and the activity finishes. Otherwise a new adapter replaces the old
   * one and the id list is rebuilt.
   */
  public void listBinding()
  {
      VRLog.V(TAG, "listBinding E");
      int[] to = new int[] { R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel, R.id.radioBtn };
      int layout = R.layout.list_option_share_single_item;
      // Closes the earlier cursor so that a rebind triggered by mEventHandler does not leave it
      // open.
      if (mCursor != null && !mCursor.isClosed())
      {
          VRLog.I(TAG, "Closing previously opened cursor.");
          mCursor.close();
          mCursor = null;
      }
      StringBuilder sb = VRUtil.getListQuery();
      String selection = sb.toString();
      // Both arrays have four entries and are passed together to the adapter, so their order must
      // stay aligned.
      String[] column = new String[] { "_id", "title", "date_modified", "duration" };
      try
      {
          mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                  selection, null, "date_modified DESC");
          
      }
      catch (SQLiteException ex)
      {
          VRLog.E(TAG, "listBinding - SQLiteException :" + ex);
          if (mCursor != null && !mCursor.isClosed())
          {
              mCursor.close();
              mCursor = null;
          }
      }
      catch (UnsupportedOperationException e) {
          VRLog.E(TAG, "listBinding - UnsupportedOperationException :" + e);
          if (mCursor != null && !mCursor.isClosed())
          {
              mCursor.close();
              mCursor = null;
          }
      }
      // Reached when the query threw or returned no cursor.
      if (mCursor == null)
      {
          VRLog.E(TAG, "listBinding cusor null");
          finish();
      }
      else
      {
          VRLog.V(TAG, "listBinding - mCursor :" + mCursor.getCount());
          mListAdapter = new VRSimpleCursorAdapter(this, layout, mListType, mCursor,
                  column, to);
          createClipArrayList();
          mList.setAdapter(mListAdapter);
      }
  }
  
  /**
   * Walks the cursor from its first row getCount times and collects column 0 of each row. For an
   * empty cursor the loop never runs and the list ends up empty. Afterwards the cursor sits past
   * the last row.
   */
  public void createClipArrayList() {
      if(mCursor == null)
      {
          VRLog.E(TAG, "mCursor is null!");
      }
      else
      {
          // Clearing first keeps repeated listBinding calls from adding the same ids twice.
          if (!mVoiceArrayList.isEmpty())
          {
              mVoiceArrayList.clear();
          }
          mCursor.moveToFirst();
          long _id;
          for (int i = 0; i < mCursor.getCount(); i++)
          {
              _id = mCursor.getLong(0);
              mVoiceArrayList.add(_id);
              mCursor.moveToNext();
          }
      }
  }
  
  private void initView()
  {
      VRLog.V(TAG, "initView");
      LinearLayout selectallLayout = findViewById(R.id.select_all);
      // The shared layout's select-all row is hidden because only one item can be chosen here.
      selectallLayout.setVisibility(View.GONE);
      
      mList = new ListView(this);
      mList = findViewById(android.R.id.list);
      mList.setClickable(true);
      mList.setItemsCanFocus(false);
      mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      // On the first call mListAdapter is still null; listBinding sets the real adapter
      // afterwards.
      mList.setAdapter(mListAdapter);
      
      mList.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);
      mList.setOnItemClickListener(this);
  }
  
  /**
   * Needs mOk, which onCreateOptionsMenu assigns.
   */
  public void setSoftKeyEffect()
  {
      if (mCurrentSelectedId == -1)
      {
          mOk.setEnabled(false);
      }
      else
      {
          mOk.setEnabled(true);
      }
  }
  
  /**
   * The view argument is unused, and onOptionsItemSelected passes null.
   */
  public void softkeyShare(View v)
  {
      if(mCurrentSelectedId == -1)
      {
          VRUtil.showToast(getApplicationContext(), R.string.no_file_selected, Toast.LENGTH_SHORT);
      }
      else
      {
          // The path is looked up by row id, and sending uses the application context because this
          // activity finishes right after.
          String filePath = VRUtil.getFileName(this, mCurrentSelectedId);
          Context context = getApplicationContext();
          VoiceListOptionShareAppListActivity.singleSend(context, mCurrentSelectedId, filePath);
          finish();
      }
  }
  
  public void softkeyCancel(View v)
  {
      finish();
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent,final View v,int position,
          long id) {
      // id is the adapter's row id for the tapped position; it is kept as the share target.
      mCurrentSelectedId = id;
      // Notifying a data change redraws every row so the previously checked radio button can
      // clear, and then the tapped row's button is checked directly.
      mListAdapter.notifyDataSetChanged();
      setSoftKeyEffect();
      RadioButton mRadioBtn = v.findViewById(R.id.radioBtn);
      mRadioBtn.setChecked(true);
      mRadioBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
     boolean supRetVal = super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.ok_cancel, menu);
    
    // Relies on the ok_cancel menu order, where item 0 is cancel and item 1 is ok.
    mOk = menu.getItem(1);
    mOk.setTitle(R.string.done);
    mCancel = menu.getItem(0);
    mCancel.setTitle(R.string.cancel);
    
      Configuration config = getResources().getConfiguration();
      if (config != null)
      {
          // Icons appear only in landscape; in portrait the items show only their titles.
          if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
          {
              mOk.setIcon(R.drawable.header_button_icon_check_selector);
              mCancel.setIcon(R.drawable.header_button_icon_cancel_02_selector);
          }
          else
          {
              mOk.setIcon(null);
              mCancel.setIcon(null);
          }
      }
      // The menu can be rebuilt after a row was already chosen, so the enabled state is applied
      // again.
      setSoftKeyEffect();
      return supRetVal;
  }

  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
      switch (item.getItemId())
      {
      case R.id.cancel:
          finish();
          break;
      case R.id.ok:
          // Takes the same share path as the on-screen button.
          softkeyShare(null);
          break;
      default:
          break;
      }
      return super.onOptionsItemSelected(item);
  }

  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
      // Rebuilds the menu so its icons follow the new orientation.
      invalidateOptionsMenu();
      super.onConfigurationChanged(newConfig);
  }

}
