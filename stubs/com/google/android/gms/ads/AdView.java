// Stand-in for the ads library's AdView: no ad is fetched or shown. It keeps the request it is
// given and draws a plain grey banner-sized placeholder where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdRequest adRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public void loadAd(AdRequest adRequest) {
		// This only stores the request. The library's AdView also fetches an ad here.
		this.adRequest = adRequest;
	}

	public AdRequest getAdRequest() {
		return adRequest;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 50 dp high, as a standard banner.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (50 * getResources().getDisplayMetrics().density));
	}
}
