/*
 * Lays a full-screen image over the hosting controller's content layout and takes it away when
 * tapped. openNewView does all its view work inside runOnUiThread, so it can be called from a
 * background thread, and it casts the host view to CommonWebViewController to reach that layout.
 */
package com.fenlaren.mastergolf.ViewService;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.webviewutil.CommonWebViewController;

public class GolfRuleViewService extends CommonViewService
{
	public void openNewView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			View view=new View(getThisView().getActivity());
			RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(viewLayoutParams);
			// Every call adds its own overlay with a new id, so two calls stack two views and need
			// two taps to clear.
			view.setId(MyApplication.singleton().newViewId());
			Drawable img=getThisView().getActivity().getResources().getDrawable(R.drawable.rule_navi_ip5_2x);
			SdkCompatibleUtil.setBackgroundImageOfView(view, img);
			// tapping the overlay removes it
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonWebViewController)getThisView()).getContentLayout().removeView(v);
				}
			});
			((CommonWebViewController)getThisView()).getContentLayout().addView(view);
			}
		});
	}
	
}
