/*
 * Builds title-bar helpers on top of app-wide style settings held in static fields, where 0 means
 * "keep the layout's own look". TitleViews finds the back button, back icon and title, and applies
 * any non-zero style once in its constructor. Styles set later do not reach title bars that were
 * already built. MenuTitleViews adds a menu button and a cancel button held in ViewStubs, and
 * inflates each only the first time it is shown. Until then, the methods that adjust those parts
 * do nothing. The checkbox likewise exists only after chooseInit.
 */
package com.cx.module.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cx.module.photo.R;

public class TitleStyles {
	/**背景颜色*/
	private static int bgColor = 0;
	/**后退键的图标*/
	private static int bkIconImage_res = 0;
	/**后退键的背景*/
	private static int bkBg_res = 0;
	/**Menu的图标*/
	private static int mIconImage_res = 0;
	/**Menu的背景*/
	private static int mBg_res = 0;
	
	/**
	 * Text color for the title; 0 keeps the layout's color.
	 */
	private static int titleColor = 0;
	/**取消键的颜色*/
	private static int cancelColor = 0;
	
	public static int getBgColor() {
		return bgColor;
	}
	public static void setBgColor(int bgColor) {
		TitleStyles.bgColor = bgColor;
	}
	public static int getBkIconImage_res() {
		return bkIconImage_res;
	}
	public static void setBkIconImage_res(int bkIconImage_res) {
		TitleStyles.bkIconImage_res = bkIconImage_res;
	}
	public static int getBkBg_res() {
		return bkBg_res;
	}
	public static void setBkBg_res(int bkBg_res) {
		TitleStyles.bkBg_res = bkBg_res;
	}
	public static int getmIconImage_res() {
		return mIconImage_res;
	}
	public static void setmIconImage_res(int mIconImage_res) {
		TitleStyles.mIconImage_res = mIconImage_res;
	}
	public static int getmBg_res() {
		return mBg_res;
	}
	public static void setmBg_res(int mBg_res) {
		TitleStyles.mBg_res = mBg_res;
	}
	
	public static int getTitleColor() {
		return titleColor;
	}
	public static void setTitleColor(int titleColor) {
		TitleStyles.titleColor = titleColor;
	}
	public static int getCancelColor() {
		return cancelColor;
	}
	public static void setCancelColor(int cancelColor) {
		TitleStyles.cancelColor = cancelColor;
	}
	/**
	 * The view is inflated with no parent, so the caller must add it to a hierarchy.
	 */
	public static TitleViews transformView(Context context,int layout){
		View view = LayoutInflater.from(context).inflate(layout, null);
		return transformView(context, view);
	}
	public static TitleViews transformView(Context context,View view){
		return new TitleViews(view);
	}
	/**
	 * The given view must contain the viewsutb_menu and viewsutb_cancel stubs, because showMenu
	 * and showCancel inflate them.
	 */
	public static MenuTitleViews transformViewMenu(Context context,View view){
		return new MenuTitleViews(view);
	}
	
	public static class TitleViews{
		protected ViewStub viewStub_choose;
		protected CheckBox checkBox;
		protected View  content = null;
		protected ImageView backIcon = null;
		protected View back = null;
		protected TextView title = null;
		
		protected TitleViews(){}
		public TitleViews(View content) {
			this.content = content;
			back = content.findViewById(R.id.back);
			backIcon = (ImageView)content.findViewById(R.id.backIcon);
			title = (TextView)content.findViewById(R.id.title);
			
			// Because 0 means unset, a fully transparent color 0x00000000 cannot be applied
			// through these static settings.
			if(bgColor != 0){
				this.content.setBackgroundColor(bgColor);
			}
			if(bkBg_res != 0){
				back.setBackgroundResource(bkBg_res);
			}
			if(bkIconImage_res != 0){
				backIcon.setImageResource(bkIconImage_res);
			}
			if(titleColor != 0){
				title.setTextColor(titleColor);
			}
		}
		public void setTitle(int resId){
			title.setText(resId);
		}

		public void setTitle(String value){
			title.setText(value);
		}
		public void setOnBack(View.OnClickListener l){
			back.setOnClickListener(l);
		}
		public void setBackBackGroundResource(int resId){
			back.setBackgroundResource(resId);
		}
		public void setBackVisibility(int visibility){
			back.setVisibility(visibility);
		}
		public void setBackIconImageResource(int resId){
			backIcon.setImageResource(resId);
		}
		public void setVisibility(int i){
			content.setVisibility(i);
		}
		public void setBackGroundResource(int i){
			content.setBackgroundResource(i);
		}
		public void setBackGroundColor(int color){
			content.setBackgroundColor(color);
		}
		public View getBack(){
			return back;
		}
		/**
		 * ViewStub.inflate can be used only once, because the stub replaces itself in the
		 * hierarchy. The null check stops a second call from looking for a stub that is no longer
		 * there.
		 */
		public void chooseInit(){
			if(checkBox == null){
				ViewStub viewStub_choose = (ViewStub) content.findViewById(R.id.viewsutb_chooose);
				checkBox = (CheckBox) viewStub_choose.inflate();
			}
		}
		public CheckBox chooseGetCheckBox(){
			return checkBox;
		}
		/**
		 * chooseInit must be called first, otherwise checkBox is null and this throws
		 * NullPointerException.
		 */
		public void chooseSetChecked(boolean value){
			checkBox.setChecked(value);
		}
		public void chooseSetOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l){
			checkBox.setOnCheckedChangeListener(l);
		}
	}
	
	public static class MenuTitleViews extends TitleViews{
		protected ViewStub viewsutb_menu = null;
		protected ViewStub viewsutb_cancel = null;
		protected View menu = null;
		protected ImageView menuIcon = null;
		protected TextView cancel = null;
		
		/**
		 * The stubs are only located here; inflating them is left to showMenu and showCancel.
		 */
		protected MenuTitleViews(View content){
			super(content);
			viewsutb_menu = (ViewStub) content.findViewById(R.id.viewsutb_menu);
			viewsutb_cancel = (ViewStub) content.findViewById(R.id.viewsutb_cancel);
		}
		
		/**
		 * The first call inflates the menu and applies mBg_res and mIconImage_res. Later calls
		 * only make it visible again and replace the listener.
		 */
		public void showMenu(View.OnClickListener l){
			if(menu == null){
				menu = viewsutb_menu.inflate();
				menuIcon = (ImageView)menu.findViewById(R.id.menuIcon);
				if(mBg_res != 0){
					menu.setBackgroundResource(mBg_res);
				}
				if(mIconImage_res != 0){
					menuIcon.setImageResource(mIconImage_res);
				}
			}
			menu.setVisibility(View.VISIBLE);
			menu.setOnClickListener(l);
		}
		public void hideMenu(){
			if(menu == null){
				return ;
			}
			menu.setVisibility(View.GONE);
			// Clearing the listener stops a hidden menu from reacting to clicks.
			menu.setOnClickListener(null);
		}
		public void setMenuBackGroundResource(int resId){
			if(menu == null){
				return ;
			}
			menu.setBackgroundResource(resId);
		}
		public void setMenuIconImageResource(int resId){
			if(menuIcon == null){
				return ;
			}
			menuIcon.setImageResource(resId);
		}
		public void setCancelTextColor(int color){
			if(cancel == null){
				return ;
			}
			cancel.setTextColor(color);
		}
		/**
		 * The back button is set to INVISIBLE rather than GONE, so it keeps its space and the
		 * title does not shift. hideCancel always makes it VISIBLE again, whatever backIsGone was.
		 */
		public void showCancel(View.OnClickListener l,boolean backIsGone){
			if(cancel == null){
				cancel = (TextView) viewsutb_cancel.inflate();
				// The cancel button starts with the R.string.tv_select text, and setCancelText or
				// setCancleText can replace it.
				cancel.setText(R.string.tv_select);
				if(cancelColor != 0){
					cancel.setTextColor(cancelColor);
				}
			}
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(l);
			if(backIsGone){back.setVisibility(View.INVISIBLE);};
		}
		public void showCancel(View.OnClickListener l){
			showCancel(l, true);
		}
		public void hideCancel(){
			if(cancel == null){
				return ;
			}
			cancel.setVisibility(View.GONE);
			cancel.setOnClickListener(null);
			back.setVisibility(View.VISIBLE);
		}
		
		public void setCancelText(int resId) {
			if(null != cancel) {
				cancel.setText(resId);
			}
		}
		
		public void setCancelIsEnable(boolean isEnable) {
			if(null != cancel) {
				cancel.setEnabled(isEnable);
			}
		}
        
        /**
         * These variants only act once cancel has been inflated. Unlike hideCancel, hideCancle
         * keeps the listener and leaves the back button as it is.
         */
        public void setCancleText(CharSequence str) {
        	if(null != cancel) {
        		cancel.setText(str);
        	}
        }
        
        public void hideCancle() {
        	if(null != cancel) {
        		cancel.setVisibility(View.GONE);
        	}
        }
        
        public void showCancle() {
        	if(null != cancel) {
        		cancel.setVisibility(View.VISIBLE);
        	}
        }
        
        /**
         * This returns null until showCancel has been called at least once.
         */
        public TextView getCancel() {
        	return cancel;
        }
		
	}
}
