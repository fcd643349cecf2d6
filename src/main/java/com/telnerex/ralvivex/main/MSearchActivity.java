/*
 * Shows a site search screen that either presents sites in two tabbed lists or, once the user
 * types, a flat list of matching sites, and returns the chosen row to the calling screen. On
 * creation it requests all sites for the stored coordinates with an empty name and feeds shop and
 * scenic results into two fragments hosted in a pager. The selected tab is held in currentIndex
 * and mirrored by the highlighted header and a sliding cursor image. Typing or pressing the search
 * icon sends the same GET with a name filter and swaps the pager for the list. Picking a list row
 * returns it as JSON with RESULT_OK, and pending requests are cancelled by tag on destroy.
 */
package com.telnerex.ralvivex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseFragmentActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.main.adapter.ScenicAdapter;
import com.telnerex.ralvivex.main.fragment.MDotFragment;
import com.telnerex.ralvivex.main.fragment.MScenicFragment;
import com.ralvivex.GsonUtil;
import com.ralvivex.adapter.FragmentViewPagerAdapter;
import com.ralvivex.model.Data;
import com.ralvivex.model.ResultList;
import com.ralvivex.model.ShotScenicInfoList;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIViewPager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.utilities.ImageUtil;
import com.widget.UIClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MSearchActivity extends BaseFragmentActivity {

   private Context context;
   private ScenicAdapter adapter;
   private  UIClearEditText searName;
   private ListView listView ;
   private  LinearLayout pagerLL;
   private  TextView group_item1,group_item2;
   private LinearLayout groupLL1,groupLL2;
   private TextView locAddr;

   private MDotFragment mDotFragment;
   private MScenicFragment mScenicFragment;
   private ImageView cursor;
   private UIViewPager uiViewPager;
   private SwipeRefreshLayout swipeRefreshLayout;
   private ArrayList<Fragment> fragmentList;
   /**
    * Selected tab, 0 for the shop list and 1 for the scenic list; written by the tab clicks and
    * the page listener, read by setIndex.
    */
   private int currentIndex = 0 ;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_nav_search);
      context = this;
      initBar();
      // initAttr needs context already assigned, since initImageView reads the screen width
      // through it.
      initAttr();
   }

   /**
    * 初始化导航栏
    */
   private void initBar() {
      findViewById(R.id.topLeft).setOnClickListener(this);

   }

   /**
    * 初始化Views属性
    */
   private void initAttr() {

      pagerLL = (LinearLayout)findViewById(R.id.pagerLL);
      adapter = new ScenicAdapter(this) ;
      listView = (ListView)findViewById(R.id.listView);
      listView.setAdapter(adapter);

      swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
      setupSwipeRefreshLayout(swipeRefreshLayout);
      // Disabled so the user cannot pull to refresh; the layout serves only as the loading spinner
      // driven by the screenSite callbacks.
      swipeRefreshLayout.setEnabled(false);

      findViewById(R.id.searchIcon).setOnClickListener(this);
      searName = (UIClearEditText)findViewById(R.id.searName);
      UIUtil.setHint(searName,getString(R.string.search));
      searName.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

         }

         @Override
         public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

         }

         @Override
         public void afterTextChanged(Editable editable) {
            // Clearing the text returns to the tab view and empties the old results, so stale
            // matches do not reappear on the next search.
            if(StringUtil.isEmptyOrNull(editable.toString())){
               pagerLL.setVisibility(View.VISIBLE);
               adapter.clear();
               listView.setVisibility(View.GONE);
            }else {
               pagerLL.setVisibility(View.GONE);
               listView.setVisibility(View.VISIBLE);
               // A request is sent after every edit, not only on the search icon, so the list
               // follows the typed text.
               screenSite(editable.toString(),true);
            }
         }
      });
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // The row is serialized with Gson under the "json" extra; the caller must deserialize
            // it back into Data.
            Data bean = adapter.getItem(position);
            Intent intent = IIntent.getInstance();
            intent.putExtra("json", GsonUtil.getGson().toJson(bean));
            setResult(RESULT_OK,intent);
            finish();

         }
      });
      group_item1 = (TextView)findViewById(R.id.group_item1);
      group_item2 = (TextView)findViewById(R.id.group_item2);
      groupLL1=(LinearLayout)findViewById(R.id.groupLL1);
      groupLL2=(LinearLayout)findViewById(R.id.groupLL2);

      groupLL1.setOnClickListener(this);
      groupLL2.setOnClickListener(this);

      group_item1.setText(getString(R.string.dot));
      group_item2.setText(getString(R.string.scenicSpot));

      cursor = (ImageView) findViewById(R.id.cursor);
      uiViewPager = (UIViewPager) findViewById(R.id.viewpager);
      fragmentList = new ArrayList<Fragment>();

      locAddr = (TextView)findViewById(R.id.locAddr);
      locAddr.setText(StringUtil.formatStr(App.getInstance().getPreUtils().locAddr.getValue()));

      // Order matters: initViewPager creates mDotFragment and mScenicFragment, which the
      // non-search branch of screenSite writes into when its response arrives.
      initImageView();
      initViewPager();
      // Initial load with isSearch false, which sends an empty name and fills both tabs instead of
      // the list.
      screenSite(null,false);

   }

   private void initImageView() {
      Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_rectangle_line);
      // Scaled to half the screen width so the cursor spans exactly one of the two tabs.
      bitmap = ImageUtil.zoomBitmap(bitmap, UIUtil.getScreenWidth(context) / 2, 5.0F);
      cursor.setImageBitmap(bitmap);
   }

   //初始化ViewPager
   public void initViewPager() {
      fragmentList = new ArrayList<Fragment>();
      mDotFragment = new MDotFragment();
      mScenicFragment = MScenicFragment.newInstance("this is second fragment");
      fragmentList.add(mDotFragment);
      fragmentList.add(mScenicFragment);
      uiViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(),
              uiViewPager, fragmentList));
      uiViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
      setIndex();
   }


   /**
    * Keeps the header highlight and the pager on the same tab; setCurrentItem with false jumps
    * there without a scroll animation.
    */
   private void setIndex() {
      if (currentIndex == 0) {
         groupLL1.setSelected(true);
         groupLL2.setSelected(false);
      } else {
         groupLL1.setSelected(false);
         groupLL2.setSelected(true);
      }
      uiViewPager.setCurrentItem(currentIndex,false);
   }

   /**
    * 页面改变回调
    */
   public class MyOnPageChangeListener implements  ViewPager.OnPageChangeListener{

      @SuppressWarnings("deprecation")
      @Override
      public void onPageSelected(int arg0) {
         currentIndex = arg0;
         // Calling setIndex here lets swipes update the header highlight just as tab clicks do.
         setIndex();
         Animation animation = null ;
         switch (arg0) {
            case 0:
               // The start X is fixed rather than the current position, so the cursor always
               // slides from the other tab. With a 1080 px screen, selecting page 1 moves it from
               // 0 to 540 and page 0 moves it from 540 back to 0.
               animation = new TranslateAnimation(UIUtil.getScreenWidth(context) / 2, 0, 0, 0);
               break;
            case 1:
               animation = new TranslateAnimation(0, UIUtil.getScreenWidth(context) / 2, 0, 0);
               break;
         }
         // Any page index other than 0 or 1 leaves animation null and the cursor unchanged.
         if(animation != null) {
            // Fill-after keeps the cursor at its end offset once the 300 ms slide finishes,
            // instead of snapping back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
         }
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {

      }

      @Override
      public void onPageScrollStateChanged(int arg0) {


      }
   }


   @Override
   public void onClick(View arg0) {
      super.onClick(arg0);

      switch (arg0.getId()) {
         case R.id.topLeft:
            finish();
            break;
         case R.id.searchIcon:
            // Unlike the text watcher, this path trims the text and skips the request when nothing
            // remains.
            String str = searName.getText().toString().trim();
            if(!StringUtil.isEmptyOrNull(str)){
               screenSite(str,true);
            }
            break;
         case R.id.groupLL1:
            currentIndex = 0;
            setIndex();
            break;
         case R.id.groupLL2:
            currentIndex = 1;
            setIndex();
            break;
         default:
            break;

      }
   }

   /**
    * screenSite 搜索网点
    * params: 是否模糊
    */
   private void screenSite(String name,boolean isSearch) {

      Map<String, String> params = new HashMap<String, String>();
      params.put("longitude",App.getInstance().getPreUtils().lng.getValue());
      params.put("latitude",App.getInstance().getPreUtils().lat.getValue());
      if(isSearch)
         params.put("name",name);
      else
         params.put("name","");

      // Tagging with this activity is what lets onDestroy cancel the request.
      OkGo.<String>get(RalvivexURL.screenSite).params(params).tag(this).execute(new StringCallback() {
         @Override
         public void onStart(Request<String, ? extends Request> request) {
            super.onStart(request);
            swipeRefreshLayout.setRefreshing(true);
         }

         @Override
         public void onFinish() {
            super.onFinish();
            swipeRefreshLayout.setRefreshing(false);
         }

         @Override
         public void onSuccess(Response<String> response) {
            // Responses with a failing HTTP status are ignored, leaving the current results on
            // screen.
            if (response.isSuccessful()) {

               if(isSearch){
                  ResultList bean = GsonUtil.getGson().fromJson(response.body(), ResultList.class);
                  if (bean.isOk()) {
                     // The adapter is cleared before adding, so each search replaces the earlier
                     // matches; a result without data leaves the list empty.
                     adapter.clear();
                     if (bean.data != null)
                        adapter.addAll(bean.data);
                  }

               }else{
                  ShotScenicInfoList bean = GsonUtil.getGson().fromJson(response.body(), ShotScenicInfoList.class);
                  if (bean.isOk()) {
                     if (bean.data != null){
                        // Each fragment receives its own list from the single response: shops to
                        // the first tab, scenic spots to the second.
                        mDotFragment.setItemDatas(bean.data.shopInfoList);
                        mScenicFragment.setItemDatas(bean.data.scenicInfoList);
                     }
                  }
               }
            }
         }
      });

   }



   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Cancelling by tag stops callbacks from touching this activity's views after it is
      // destroyed.
      OkGo.getInstance().cancelTag(this);
   }
}
