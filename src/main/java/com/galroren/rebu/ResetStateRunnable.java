/*
 * Resets the subscribe screen, first making the restore card unclickable when the annual plan is
 * selected.
 */
package com.galroren.rebu;

class ResetStateRunnable implements Runnable
{
	final SubscribeNewActivity host;

	ResetStateRunnable(SubscribeNewActivity lg)
	{
		host = lg;
	}
	
	@Override
	public void run()
	{
		if (host.isAnnualSelected)
		{
			host.restoreCard.setClickable(false);
		}

		host.resetState();
	}
}
