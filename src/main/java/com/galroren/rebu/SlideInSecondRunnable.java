/*
 * Cross-slides the subscribe screen from its first panel to the address card: the card enters from
 * the right while the panel slides left and fades out, both over 200 ms.
 */
package com.galroren.rebu;

import android.view.View;

class SlideInSecondRunnable implements Runnable
{
	final SubscribeNewActivity host;

	SlideInSecondRunnable(SubscribeNewActivity lg)
	{
		host = lg;
	}
	
	/**
	 * Runs when the slide-out ends, so the panel is left hidden but at full opacity and can be
	 * shown again without a fresh fade-in.
	 */
	private void hideAndResetAlpha()
	{
		host.firstPanel2.setVisibility(View.GONE);
		host.firstPanel2.setAlpha(1.0F);
	}

	@Override
	public void run()
	{
		// The card is placed 250 px to the right and transparent before it becomes visible, so it
		// animates in rather than popping into place.
		host.addressCard.setTranslationX(250.0F);
		host.addressCard.setAlpha(0.0F);
		host.addressCard.setVisibility(View.VISIBLE);
		host.addressCard.animate().withLayer().translationX(0.0F).alpha(1.0F).setDuration(200L).setStartDelay(0L).start();
		host.firstPanel2.animate().withLayer().translationX(-250.0F).alpha(0.0F).setDuration(200L).setStartDelay(0L).withEndAction(() -> hideAndResetAlpha()).start();
	}
}
