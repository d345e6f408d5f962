/*
 * Runs a background draw loop that clears the surface and has the EQBarOld paint a frame about
 * every 50 ms. It stops when running turns false or the bar reports it was interrupted, so callers
 * must call setRunning(true) before starting it.
 */
package com.sec.android.app.voicerecorder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

class EQBarThread extends Thread {

	private SurfaceHolder surfaceholder;
	private EQBarOld eqbar;
	private volatile boolean running = false;
	Context conText;
	int nCount = 0;
	Paint mPaint;

	public EQBarThread (SurfaceHolder surfaceHolder, EQBarOld EQBar, Context context , Paint pt) {
		surfaceholder = surfaceHolder;
		eqbar = EQBar;
		conText = context;
		mPaint = pt;
		setDaemon(true);
	}

	public void setRunning(boolean run) {  
		running = run; 
	}

	@Override
	public void run() {
		Canvas canvas;
		while (running) {  
			canvas = null;
			if (eqbar.getInterrupted()) {
				break;
			}

			// Skip the first iterations before drawing starts
			if (nCount < 30) {
				// These skipped passes do not sleep, so they finish almost at once.
				nCount ++;
				continue;
			}
			try {  
				canvas = surfaceholder.lockCanvas(null); 
				synchronized (surfaceholder) {
					if(canvas != null)
					{
						// CLEAR wipes the last frame so old bars do not pile up under the new
						// ones.
						canvas.drawColor(Color.TRANSPARENT , PorterDuff.Mode.CLEAR);
						eqbar.onPaintDraw(canvas);
					}
				}		
			} finally {
				// A null canvas means the lock failed, so nothing is posted and the loop retries
				// without sleeping.
				if (canvas != null) {
					surfaceholder.unlockCanvasAndPost(canvas);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}   
			}  
		}
	}  
}
