/*
 * Takes the string extra from each received broadcast and passes it to the IME instance held
 * statically by InputService.
 */
package com.android.inputmethod.pinyin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver
{	
	InputService ss=new InputService();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String tinfo=intent.getStringExtra("idatachina.SCAN_DATA");
		InputService.pinyinIME.SetText(tinfo);
	}
}
