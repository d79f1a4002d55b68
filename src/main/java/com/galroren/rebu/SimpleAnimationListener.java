/*
 * Reacts to the end of an animation on the subscribe screen by swapping its panels: the bottom
 * card, address progress and address form are hidden and the info layout is shown.
 */
package com.galroren.rebu;

import android.view.View;
import android.view.animation.Animation;

import strings.StringDecoder;

import app.log.DebugLog;

class SimpleAnimationListener implements Animation.AnimationListener
{
	final SubscribeNewActivity host;

	SimpleAnimationListener(SubscribeNewActivity lg)
	{
		host = lg;
	}
	
	@Override
	public void onAnimationEnd(Animation paramAnimation)
	{
		// When cpfValidated is set, formValid is cleared and the bottom text and pager are
		// revealed before the common hiding steps below.
		if(host.cpfValidated)
		{
			DebugLog.log(StringDecoder.decode(-393905884966478L), StringDecoder.decode(-393944539672142L));
			host.formValid = false;
			host.bottomText.setVisibility(View.VISIBLE);
			host.pager.setVisibility(View.VISIBLE);
		}
		
		host.bottomCard.setVisibility(View.GONE);
		host.addressProgress.setVisibility(View.GONE);
		DebugLog.log(StringDecoder.decode(-393983194377806L), StringDecoder.decode(-394026144050766L));
		host.infoLayout.setVisibility(View.VISIBLE);
		host.addressFormPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Only the end of the animation matters here, so repeat and start do nothing.
	 */
	@Override
	public void onAnimationRepeat(Animation paramAnimation)
	{
		
	}
	
	@Override
	public void onAnimationStart(Animation paramAnimation)
	{
		
	}
}
