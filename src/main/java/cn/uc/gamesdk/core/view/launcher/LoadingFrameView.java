package cn.uc.gamesdk.core.view.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The loading ring of the launch screen. The frames are the segments of the ring: segment i is
 * drawn turned by i / n of a full circle around the centre, so that with one dark and n - 1
 * light segments the ring shows one dark part. nextFrame() moves the dark part on by one segment.
 */
public class LoadingFrameView extends View {
	private final int widthPx;
	private final int heightPx;
	private Drawable[] frames = new Drawable[0];
	private int step = 0;

	public LoadingFrameView(Context context, int widthPx, int heightPx) {
		super(context);
		this.widthPx = widthPx;
		this.heightPx = heightPx;
	}

	public void setFrames(Drawable[] frames) {
		this.frames = frames != null ? frames : new Drawable[0];
		step = 0;
		invalidate();
	}

	/**
	 * Moves on by one segment, in a cycle, and redraws.
	 */
	public void nextFrame() {
		if (frames.length > 0) {
			// Wraps around. With 8 frames, step 7 becomes 0.
			step = (step + 1) % frames.length;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is fixed and the parent's measure specs are ignored.
		setMeasuredDimension(widthPx, heightPx);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = frames.length;
		if (n == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			// Adding n keeps the index non-negative. With n = 8 and step = 1, segment 1 draws
			// frame 0, so the dark frame moves on one segment per step.
			Drawable d = frames[(i - step + n) % n];
			if (d == null) {
				continue;
			}
			// Each segment gets its own save/restore so the rotations do not add up.
			canvas.save();
			canvas.rotate(360f * i / n, cx, cy);
			d.setBounds(0, 0, getWidth(), getHeight());
			d.draw(canvas);
			canvas.restore();
		}
	}
}
