/*
 * Ties the drawing surface's lifecycle to an AngleActivity. On creation it restarts that
 * activity's GL view. On destruction it stops the GL thread, flags textures for reloading and has
 * the activity delete its textures. Nothing happens until setActivity supplies an activity.
 */
package com.calteno.keyword;

import android.view.SurfaceHolder;

import com.angle.AngleActivity;
import com.angle.AngleSurfaceView;

public class MyRenderCallBack implements SurfaceHolder.Callback {

	private AngleActivity mActivity = null;
	
    public MyRenderCallBack() {
    }

    public void setActivity(AngleActivity act) {
    	mActivity = act;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
		if (mActivity!=null) mActivity.mGLSurfaceView.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    	if (mActivity!=null) {
    		if (mActivity.mGLSurfaceView!=null) {
	            mActivity.mGLSurfaceView.killGLThread();
	            // Set so the next OptionsUI.draw reloads textures once a new surface exists.
	            AngleSurfaceView.needInitTextures = true;    		
    		}            

            mActivity.deleteTextures();
    	}
    }	
}
