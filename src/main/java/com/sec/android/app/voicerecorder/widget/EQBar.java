/*
 * Draws a mirrored row of translucent vertical bars with OpenGL ES 1.1, using the view itself as
 * its renderer, and makes their height follow the latest recording amplitude. setAmplitude sets a
 * target fraction and a per-millisecond slope. Each onDrawFrame eases one shared height toward
 * that target and scales every bar by a factor from a resource list. It then shuffles that list
 * and schedules another render 100 ms later. Because rendering runs only on request, these delayed
 * requests form the frame loop; the static mRequestRender flag or an activity media state of 1000
 * ends it. Layout constants are chosen once from the screen's pixel size.
 */
package com.sec.android.app.voicerecorder.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceRecorderMainActivity;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EQBar extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "EQBar";
    private static final boolean Debug = true;
    /**
     * Static, so every EQBar shares it; when it is false, the delayed callback from onDrawFrame
     * skips requestRender and the frame loop stops.
     */
    private static boolean mRequestRender = true;
    private int mDegree = 0;

    private final int ANIM_DURATION = 2000;// ms
    /**
     * Zero means no easing is in progress; otherwise it holds the wall-clock milliseconds at which
     * the current easing began.
     */
    private long durationStart = 0;
    private float fromPos = 0;
    private float nowPos = 0;
    /**
     * Target height as the amplitude divided by VRSettings.getMaxAmplitude(); nothing here clamps
     * it to 1.
     */
    private float mPercentage = 0; // max 1
    /**
     * Height change per millisecond, so onDrawFrame computes nowPos as fromPos plus elapsed ms
     * times posDelta.
     */
    private float posDelta = 0;
    public int mAmplitude = 0;
    private long startTime = 0;
    private long endTime;
    private long dt;

    /**
     * These defaults stay in effect when the screen size matches none of the cases in init.
     */
    private float mMarginFromCenter = 300.0f;
    private float mMarginFromYCenter = 0.0f;

    private float mBarWidth = 3.5f;
    private float mBarMargin = 16.0f;
    private float dpiD160;
    private float mMoveXFromCenterAtLeft = 0.0f;
    private int mOrientation;
    private boolean isFirst = true;

    /**
     * Unit quad spanning -1..1, so scaling an axis by s gives the quad an extent of 2s on that
     * axis.
     */
    private final float vertices[] = {
            -1.0f, 1.0f, 0,
            -1.0f, -1.0f, 0,
            1.0f, -1.0f, 0,
            1.0f, 1.0f, 0,
    };
    /**
     * Two counter-clockwise triangles, matching the GL_CCW front face so back-face culling keeps
     * them.
     */
    private final short[] indices = {
            0, 1, 2,
            0, 2, 3
    };

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;

    /**
     * Per-bar height factors; they are mutable lists because rotateArray inserts and removes an
     * element each frame.
     */
    private List<Integer> yDeltaArray_port;
    private List<Integer> yDeltaArray_land;

    Context mEQContext = null;

    public EQBar(Context context) {
        super(context);

        if (Debug == true) {
            VRLog.V(TAG, "EQBar");
        }

        mEQContext = context;

        init();
    }

    public EQBar(Context context, AttributeSet attr) {
        super(context, attr);

        if (Debug == true) {
            VRLog.V(TAG, "EQBar");
        }

        mEQContext = context;

        init();
    }

    public void initViews(Context context) {
        mEQContext = context;
    }

    private void init() {
        // RGBA at 8 bits each plus a 16-bit depth buffer; the alpha channel and the translucent
        // format let views behind show through the cleared areas.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(this);
        /* RENDERMODE_CONTINUOUSLY, RENDERMODE_WHEN_DIRTY */
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Places the surface above the window so the translucent bars are not hidden by it.
        setZOrderOnTop(true);

        // GL client arrays need direct buffers in native byte order, at 4 bytes per float;
        // position(0) rewinds after put so GL reads from the first vertex.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        yDeltaArray_port = convertIntArrayToIntegerList(getResources().getIntArray(R.array.yDelta_port));
        yDeltaArray_land = convertIntArrayToIntegerList(getResources().getIntArray(R.array.yDelta_land));

        Resources r = getResources();
        Configuration config = r.getConfiguration();

        mOrientation = config.orientation;

        dpiD160 = r.getDisplayMetrics().densityDpi / 160.0f;

        VRLog.V(TAG, "dpi = ");

        int standard;

        VRLog.V(TAG, "widthPixels : ");
        VRLog.V(TAG, "heightPixels : ");
        mMarginFromYCenter = 0.0f;
        // Portrait uses the width and landscape the height as the reference pixel count, and only
        // exact matches change the layout. For example, 720 in portrait gives 310 from center,
        // bars 5 wide and 12 apart.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            standard = r.getDisplayMetrics().widthPixels;
        } else {
            standard = r.getDisplayMetrics().heightPixels;
        }
        if (standard == VRUtil.RESOLUTION_FHD) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mMarginFromCenter = 530.0f;
                mBarWidth = 5.0f;
                mBarMargin = 16.0f;
            } else {
                mMarginFromCenter = 475.0f;
                mBarWidth = 5.0f;
                mBarMargin = 18.0f;
            }
        } else if (standard == 800) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mMarginFromCenter = 342.0f;
                mBarWidth = 5.0f;
                mBarMargin = 12.0f;
            } else {
                mMarginFromCenter = 275.0f;
                mBarWidth = 5.0f;
                mBarMargin = 12.0f;
                // Shifts only the left group further out; the right group ignores this offset.
                mMoveXFromCenterAtLeft = 15.0f;
            }
        } else if (standard == VRUtil.RESOLUTION_HD) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mMarginFromCenter = 310.0f;
                mBarWidth = 5.0f;
                mBarMargin = 12.0f;
            } else {
                mMarginFromCenter = 275.0f;
                mBarWidth = 5.0f;
                mBarMargin = 12.0f;
                mMoveXFromCenterAtLeft = 15.0f;
            }
        } else if (standard == VRUtil.RESOLUTION_QHD) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mMarginFromCenter = 230.0f;
                mBarWidth = 3.2f;
                mBarMargin = 9.0f;
                mMoveXFromCenterAtLeft = 6.0f;
            } else {
                mMarginFromCenter = 210.0f;
                mBarWidth = 3.2f;
                mBarMargin = 9.0f;
                mMoveXFromCenterAtLeft = 12.0f;
            }
        } else if (standard == VRUtil.RESOLUTION_WVGA) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mMarginFromCenter = 215.0f;
                mMarginFromYCenter = -25.0f;
            } else {
                mMarginFromCenter = 180.0f;
                mMarginFromYCenter = 20.0f;
            }
            mBarWidth = 3.0f;
            mBarMargin = 8.0f;
        } else if (standard == VRUtil.RESOLUTION_HVGA2 || standard == VRUtil.RESOLUTION_HVGA1) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mMarginFromCenter = 130.0f;
                mBarWidth = 2.25f;
            } else {
                mMarginFromCenter = 100.0f;
                mBarWidth = 1.75f;
                mMarginFromYCenter = 40.0f;
            }
            mBarMargin = 6.0f;
        } else if (standard == VRUtil.RESOLUTION_QVGA) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mMarginFromCenter = 80.0f;
            } else {
                // landscape
                mMarginFromCenter = 65.0f;
            }
            mBarWidth = 1.0f;
            mBarMargin = 4.0f;
        }

    }

    /**
     * Stores the raw value and the target fraction, then restarts the easing clock. posDelta is
     * computed before fromPos is updated, so it uses the previous call's fromPos. Example: an
     * amplitude of half the maximum with fromPos 0 gives a target of 0.5 and a posDelta of
     * 0.5/2000 = 0.00025 per ms.
     */
    public void setAmplitude(int max) {
        mPercentage = (float) max / (float) VRSettings.getMaxAmplitude();
        mAmplitude = max;
        posDelta = (mPercentage - fromPos) / (float) ANIM_DURATION;
        fromPos = nowPos;

        durationStart = System.currentTimeMillis();
    }

    /**
     * Scales the unit quad on the current matrix and draws it, so callers must push and pop around
     * each call. With percentage 0.5 and factor 3 the scale is 0.5*3*120+2 = 182; the +2 leaves a
     * visible stub at zero amplitude.
     */
    private void drawBar(GL10 gl, float percentage, int height) {
        float mHeight = (percentage * height * 120.0f) + 2.0f;
        if (gl != null) {

            GL11 gl11 = (GL11) gl;

            gl11.glScalef(mBarWidth, mHeight, 1.0f);
            gl11.glDrawElements(GL11.GL_TRIANGLES, indices.length, GL11.GL_UNSIGNED_SHORT, indexBuffer);
        }
    }

    /**
     * Moves only the head element: it is removed and reinserted at index originalSize - k, because
     * size() is read before remove. With a..f and k=4, a lands at index 2, giving b,c,a,d,e,f. The
     * list is changed in place and returned. A k that is a multiple of the size leaves it
     * unchanged, and an empty list makes the modulo divide by zero.
     */
    private List<Integer> rotateArray(List<Integer> src, int jnRotateSize) {
        if (jnRotateSize >= src.size()) {
            jnRotateSize = jnRotateSize % src.size();
        }

        if (jnRotateSize != 0) {
            src.add(src.size() - jnRotateSize, src.remove(0));
        }
        return src;
    }

    public void onDrawFrame(GL10 gl) {
        if (isFirst) {
            if (Debug == true) {
                VRLog.V(TAG, "onDrawFrame");
            }
            isFirst = false;
        }
        // The cast requires the context to be VoiceRecorderMainActivity. State 1000 skips drawing,
        // the shuffle and rescheduling, so frames stop until requestRender is called again;
        // isFirst is reset so the next frame logs again.
        if(((VoiceRecorderMainActivity)mEQContext).getMediaState() == VRConsts.MediaRecorderState.INITIAL){
            if (Debug == true) {
                VRLog.V(TAG, "onDrawFrame end");
            }
            isFirst = true;
        } else {
        if (gl != null) {
            List<Integer> yDeltaArray;

            GL11 gl11 = (GL11) gl;
            gl11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            gl11.glLoadIdentity();
            gl11.glTranslatef(0.0f, 0.0f, -1.0f);

            gl11.glFrontFace(GL11.GL_CCW);
            gl11.glEnable(GL11.GL_CULL_FACE);
            gl11.glEnable(GL11.GL_BLEND);

            gl11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
            gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);

            gl11.glColor4f(0.121568f, 0.55294f, 1.0f, 0.3f);

            gl11.glScalef(1.0f / (float) getWidth(), 1.0f / (float) getHeight(), 1.0f);
            yDeltaArray = yDeltaArray_port;

            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                yDeltaArray = yDeltaArray_land;
            }

            // Since && binds tighter than ||, easing ends when 2000 ms have passed since it
            // started or when nowPos has reached the target. Either way the height snaps to the
            // target and durationStart resets.
            long now = System.currentTimeMillis();

            // check skip Animation
            if (durationStart > 0 && now - durationStart >= ANIM_DURATION || nowPos >= mPercentage) {
                if (Debug == true) {
                VRLog.V(TAG, "onPaintDraw finish Animation");}
                durationStart = 0;
                nowPos = mPercentage;
                posDelta = 0f;
                fromPos = nowPos = mPercentage;
            }

            // After a snap, the clock restarts at this frame; otherwise the height is the start
            // height plus elapsed times slope, for example 0 + 800 ms * 0.00025 = 0.2.
            if (durationStart == 0) {
                if (Debug == true) {
                VRLog.V(TAG, "onPaintDraw start Animation");}
                durationStart = now;
            } else {
                long delta = now - durationStart;
                nowPos = fromPos + delta * posDelta;
            }

            gl11.glPushMatrix();
            // The left group starts at the center offset plus mMoveXFromCenterAtLeft. Each step
            // translates outside the inner push, so the offsets add up: with 530 and 16, the bars
            // sit at -546, -562 and so on.
            gl11.glTranslatef(-mMarginFromCenter - mMoveXFromCenterAtLeft, mMarginFromYCenter, 0.0f);
            for (int i = yDeltaArray.size() - 1; -1 < i; i--) {
                gl11.glTranslatef(-mBarMargin, 0.0f, 0.0f);
                gl11.glPushMatrix();
                drawBar(gl11, nowPos, yDeltaArray.get(i));
                gl11.glPopMatrix();
            }
            gl11.glPopMatrix();

            gl11.glPushMatrix();
            // Mirrors the left group using the same list order, so the pattern is symmetric about
            // the center.
            gl11.glTranslatef(mMarginFromCenter, mMarginFromYCenter, 0.0f);
            for (int i = yDeltaArray.size() - 1; -1 < i; i--) {
                gl11.glTranslatef(mBarMargin, 0.0f, 0.0f);
                gl11.glPushMatrix();
                drawBar(gl11, nowPos, yDeltaArray.get(i));
                gl11.glPopMatrix();
            }

            gl11.glPopMatrix();

            gl11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
            gl11.glDisable(GL11.GL_CULL_FACE);

        }

        // rotate the bar heights for the next frame
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Shuffling the current orientation's list every frame keeps the bars moving even when
            // the amplitude stays the same.
            yDeltaArray_land = rotateArray(yDeltaArray_land, 4);
        } else {
            yDeltaArray_port = rotateArray(yDeltaArray_port, 4);
        }

        // In WHEN_DIRTY mode this delayed request is what produces the next frame, roughly every
        // 100 ms plus drawing time.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRequestRender) {
                    requestRender();
                }
            }
        }, 100);
        }

    }

    /**
     * Resets projection and modelview for the new size and refreshes the orientation so
     * onDrawFrame picks the matching list; margins and bar sizes keep the values chosen in init.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (Debug == true) {
        VRLog.V(TAG, "onSurfaceChanged");}

        if (gl != null) {

            GL11 gl11 = (GL11) gl;

            gl11.glViewport(0, 0, width, height);

            gl11.glMatrixMode(GL11.GL_PROJECTION);
            gl11.glLoadIdentity();
            gl11.glFrustumx(0, 0, width, height, 1, -10);

            gl11.glMatrixMode(GL11.GL_MODELVIEW);
            gl11.glLoadIdentity();
        }
        Resources r = getResources();
        Configuration config = r.getConfiguration();
        mOrientation = config.orientation;
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        if (Debug == true) {
        VRLog.V(TAG, "onSurfaceCreated");}
        // This callback runs on the GL thread, so it is that thread whose priority is raised.
        android.os.Process.setThreadPriority(-2);
        if (gl != null) {

            GL11 gl11 = (GL11) gl;

            gl11.glEnable(GL11.GL_TEXTURE_2D); // enable texture
            gl11.glDisable(GL11.GL_DITHER);
            gl11.glDisable(GL11.GL_LIGHTING);
            gl11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);

            gl11.glShadeModel(GL11.GL_SMOOTH); // enable smooth shading
            gl11.glClearDepthf(1.0f); // value used to clear the z-buffer

            gl11.glEnable(GL11.GL_DEPTH_TEST); // enable depth buffer
            gl11.glDepthFunc(GL11.GL_LEQUAL); // decide input depth value.

            // A destination factor of ONE adds each bar's colour onto what is already drawn.
            gl11.glBlendFunc(GL11.GL_SRC_ALPHA_SATURATE, GL11.GL_ONE);

            gl11.glEnable(GL11.GL_BLEND);

            gl11.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        }

    }

    /**
     * Builds a growable ArrayList because rotateArray removes and inserts elements.
     */
    private List<Integer> convertIntArrayToIntegerList(int[] src) {
        List<Integer> rst = new ArrayList<Integer>();
        for (int i : src) {
            rst.add(i);
        }

        return rst;
    }

    /**
     * Acts only when the value changes: turning it on requests a frame to restart the loop, and
     * turning it off lets the pending callback lapse.
     */
    public void requestRender(boolean requestRender) {
        if (mRequestRender != requestRender) {
            mRequestRender = requestRender;
            if (mRequestRender)
                requestRender();
        }
    }
}
