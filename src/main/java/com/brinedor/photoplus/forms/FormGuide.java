/*
 * Builds a four-page swipe guide with a row of dot indicators and routes the sign-up and sign-in
 * buttons to the login guide. onCreateView inflates the pages and the dots only once, then
 * attaches a fresh adapter and page listener on every call. The adapter shows the cached page
 * views, and the listener repaints the dots so that only the selected one uses the selected
 * drawable. Each button switches the form type to FORM_ONLY before sending FORM_LOGIN_GUIDE, and
 * onPush restores FORM_TOP.
 */
package com.brinedor.photoplus.forms;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.common.Event;

import java.util.ArrayList;
import java.util.List;

public class FormGuide extends Form {

	private List<View> pageList;
	private ViewPager viewPager;
	private MyPageAdapter myPageAdapter;
	/**
	 * Holds one dot per page, indexed by pager position.
	 */
	private ImageView[] imageViews;
	private View page1,page2,page3,page4;
	private ViewGroup group;
	private ImageView imageView;
	View view;
	boolean isDraw = true;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.form_guide, null);
			
			
			page1 = inflater.inflate(R.layout.view_pagerview1, null);
            page2 = inflater.inflate(R.layout.view_pagerview2, null);
            page3 = inflater.inflate(R.layout.view_pagerview3, null);
            page4 = inflater.inflate(R.layout.view_pagerview4, null);
            
            pageList = new ArrayList<View>();
            
            // page4 is added first, so it is shown at position 0 and marked by the first dot.
            pageList.add(page4);
            pageList.add(page1);
            pageList.add(page2);
            pageList.add(page3);
            
            
            // Sized from pageList, so it has four slots.
            imageViews = new ImageView[pageList.size()];

            
            group = (ViewGroup) view.findViewById(R.id.form_guide_viewGroup);
            
            viewPager = (ViewPager) view.findViewById(R.id.form_guide_viewpager);
            
            // Must run after pageList, imageViews and group are set, because drawdots reads all
            // three.
            drawdots();
            
		}
		
        // The adapter is rebuilt on every call but wraps the same page views created above.
        myPageAdapter = new MyPageAdapter(pageList);
        viewPager.setAdapter(myPageAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        return view;
	}
	
	 /**
	  * Adds one dot per page to group; the margins are 12 px on each side. It is called only
	  * inside the first-inflation branch, so the dots are not duplicated.
	  */
	 public void drawdots(){

         for (int i = 0; i < pageList.size(); i++) {
             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             params.setMargins(12, 0, 12, 0);
             imageView = new ImageView(getContext());
             imageView.setScaleType(ImageView.ScaleType.CENTER);
             imageViews[i] = imageView;
             // Dot 0 starts selected to match the pager's initial position.
             if (i == 0) {
            	 imageViews[i].setImageResource(R.drawable.form_guide_selected);
             } else {
            	 imageViews[i].setImageResource(R.drawable.form_guide_unselected);
             }
             group.addView(imageViews[i], params);
         }
     }
	 
	 class MyPageAdapter extends PagerAdapter {
         private List<View> pageList;
         
         public MyPageAdapter(List<View> list) {
             this.pageList = list;
         }
         
         @Override
         public int getCount() {
             
             return this.pageList.size();
         }
         
         @Override
         public boolean isViewFromObject(View view, Object object) {
             
             // The page views are their own keys, because instantiateItem returns the view it
             // adds.
             return view == object;
         }
         @Override
         public int getItemPosition(Object object) {
             
             return super.getItemPosition(object);
         }
         @Override
         public void destroyItem(View container, int position, Object object) {
             
             ((ViewPager) container).removeView(pageList.get(position));
             
         }
         /**
          * Adds the cached view at this position to the pager and returns it as the item key.
          */
         @Override
         public Object instantiateItem(View container, int position) {
             ((ViewPager) container).addView(pageList.get(position));
             return pageList.get(position);
         }
         @Override
         public void restoreState(Parcelable state, ClassLoader loader) {
             
             
         }
         /**
          * Returning null means no adapter state is saved.
          */
         @Override
         public Parcelable saveState() {
             return null;
         }
         @Override
         public void startUpdate(View container) {
             
             
         }
         @Override
         public void finishUpdate(View container) {
                 
         }
    }
	 
	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg0offset, int arg0offsetpx) {
            
            
        }

        /**
         * Dot at position is set selected and every other dot unselected; for position 2 with four
         * dots, dots 0, 1 and 3 become unselected.
         */
        @Override
        public void onPageSelected(int position) {
            
        	for (int i = 0; i < imageViews.length; i++) {
            	
            	imageViews[position].setImageResource(R.drawable.form_guide_selected);

                if (position != i) {
                	imageViews[i].setImageResource(R.drawable.form_guide_unselected);
                }
            }
        }
   }

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		
		// Sign-up sends "0" with FORM_LOGIN_GUIDE; either sign-in link sends "1".
		if (id == R.id.btn_signup) {
			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_LOGIN_GUIDE, "0");
			Log.e("新用户","success");
		}else if (id == R.id.text_signin_1||id == R.id.text_signin_2) {
			setFormtype(FormType.FORM_ONLY);
			sendMessage(Event.FORM_LOGIN_GUIDE, "1");
			Log.e("老用户","success");
		}
		
	}


	 
	 
	@Override
	public boolean isScreen() {
		return true; 
	}
	
	@Override
	public void onPush(boolean start){
		// Restores the top form type each time the form is pushed, undoing the FORM_ONLY set by
		// the buttons.
		setFormtype(FormType.FORM_TOP);
	}


	
}
