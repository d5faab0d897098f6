/*
 * Crops a bitmap passed in through the static croppedBitmap field. The image is shown in a
 * rotatable ImageView inside a playground layout, under a crop frame (dragView) with eight resize
 * handles and a centre drag area. One touch listener, shared by the handles and the centre view,
 * keeps the frame's position and size, limits them and applies them as layout params. The shape
 * radio buttons change the frame drawable, which handles are visible, and whether the frame stays
 * square. On Done, the playground's drawing cache is cut at the frame's bounds, masked to a circle
 * if the circle shape is chosen, stored back in croppedBitmap, and the activity finishes with
 * RESULT_OK and a "rectangle" extra.
 */
package com.solmevio.saraku.buyer.activities.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

public class CropActivity extends BaseActivity {

    /**
     * Both input and output: onCreate displays it, and Done replaces it with the crop. Callers set
     * it before starting the activity and read it after the result comes back.
     */
    public static Bitmap croppedBitmap;
    private RelativeLayout playground;

    private ImageView rotatingImage;
    private TextView angleText;
    private ImageView cornerLeftTop;
    private ImageView cornerRightTop;
    private ImageView cornerLeftBottom;
    private ImageView cornerRightBottom;
    private ImageView edgeLeft;
    private ImageView edgeRight;
    private ImageView edgeTop;
    private ImageView edgeBottom;
    private View dragView;
    private RadioButton rectangleRadio;
    private RadioButton circleRadio;
    private RadioButton squareRadio;
    private SeekBar rotateSeekBar;

    private boolean isUserPicture() {
        // When true, the shape selector is hidden, so the default circle shape is the one used.
        return getIntent().getBooleanExtra("crop_user_picture", false);
    }

    /**
     * @return true for <code>Square</code> and <code>Circle</code>
     */
    private boolean isFixedAspect() {
        return squareRadio.isChecked() || circleRadio.isChecked();
    }

    /**
     * Returns [left, top, width, height] of the drawn image, in view pixels, inside the ImageView;
     * all zeros without a drawable. Example: a 1000x800 drawable at scale 0.5 in a 600x600 view
     * gives width 500, height 400, left 50, top 100.
     */
    private int[] getImageBounds(ImageView iv) {
        int[] bounds = new int[4];
        if (iv == null || iv.getDrawable() == null) {
            return bounds;
        }

        // Get image dimensions
        // Get image matrix values and place them in an array
        float[] f = new float[9];
        // Only the scale entries are read, so rotation set through setRotation does not affect the
        // bounds.
        iv.getImageMatrix().getValues(f);

        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        final float scaleX = f[Matrix.MSCALE_X];
        final float scaleY = f[Matrix.MSCALE_Y];

        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        final Drawable d = iv.getDrawable();
        final int origW = d.getIntrinsicWidth();
        final int origH = d.getIntrinsicHeight();

        // Calculate the actual dimensions
        final int actW = Math.round(origW * scaleX);
        final int actH = Math.round(origH * scaleY);

        bounds[2] = actW;
        bounds[3] = actH;

        // Get image position
        // We assume that the image is centered into ImageView
        int imgViewW = iv.getWidth();
        int imgViewH = iv.getHeight();

        int top = (imgViewH - actH) / 2;
        int left = (imgViewW - actW) / 2;

        bounds[0] = left;
        bounds[1] = top;

        return bounds;
    }

    private Bitmap toCircle(Bitmap origBm) {
        //Create new square bitmap with the shorter edge of this bitmap

        final int shorterEdge = origBm.getWidth() > origBm.getHeight() ?
                origBm.getHeight() : origBm.getWidth();

        // Output is a square whose side is the shorter edge. Example: a 300x200 bitmap gives
        // 200x200.
        final Bitmap output = Bitmap.createBitmap(
                (origBm.getWidth() > origBm.getHeight() ?
                        origBm.getHeight() : origBm.getWidth()),
                (origBm.getWidth() > origBm.getHeight() ?
                        origBm.getHeight() : origBm.getWidth()),
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, origBm.getWidth(), origBm.getHeight());

        // Integer division happens before the float conversion: an edge of 201 gives r = 100.
        final float r = shorterEdge / 2;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(r, r, r, paint);
        // With SRC_IN, bitmap pixels are kept only where the circle was drawn. The source is drawn
        // at 1:1 from the top-left, so the part of a wider or taller bitmap beyond the square
        // falls outside the output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(origBm, rect, rect, paint);
        return output;
    }

    private void onShapeChecked(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is handled. Circle and square hide the four edge handles
        // so that only the corners resize; rectangle shows them.
        if (!isChecked) {
            return;
        }

        switch (buttonView.getId()) {
            case R.id.radbtn_rectangle:
                dragView.setBackgroundResource(R.drawable.shape);
                edgeLeft.setVisibility(View.VISIBLE);
                edgeRight.setVisibility(View.VISIBLE);
                edgeTop.setVisibility(View.VISIBLE);
                edgeBottom.setVisibility(View.VISIBLE);
                break;
            case R.id.radbtn_circle:
                dragView.setBackgroundResource(R.drawable.circle);
                edgeLeft.setVisibility(View.INVISIBLE);
                edgeRight.setVisibility(View.INVISIBLE);
                edgeTop.setVisibility(View.INVISIBLE);
                edgeBottom.setVisibility(View.INVISIBLE);
                break;
            case R.id.radbtn_square:
                dragView.setBackgroundResource(R.drawable.shape);
                edgeLeft.setVisibility(View.INVISIBLE);
                edgeRight.setVisibility(View.INVISIBLE);
                edgeTop.setVisibility(View.INVISIBLE);
                edgeBottom.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.btn_done) {
            try {
                // The frame is hidden before capture so its outline is not in the cropped pixels.
                // The catch below makes it visible again if cropping fails.
                dragView.setVisibility(View.GONE);
                playground.buildDrawingCache();

                // The cache is the rendered playground, rotation included, and the crop uses the
                // frame's x/y relative to it. A frame reaching past the cache makes createBitmap
                // throw, which the catch handles.
                croppedBitmap = Bitmap.createBitmap(playground.getDrawingCache(true),
                        (int) dragView.getX(), (int) dragView.getY(), dragView.getWidth(),
                        dragView.getHeight());
                croppedBitmap = (circleRadio.isChecked()) ?
                        toCircle(croppedBitmap) : croppedBitmap;
                // Dropping the cache makes a later capture reflect the current layout.
                playground.destroyDrawingCache();

                final Intent intent = new Intent();
                // Tells the caller which shape was used; a circle result is already masked.
                intent.putExtra("rectangle", rectangleRadio.isChecked());
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                dragView.setVisibility(View.VISIBLE);
                showToast("Error Occured");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_crop);
        super.onCreate(savedInstanceState);

        this.setTitleRes(R.string.crop_picture);
        rotatingImage = findViewById(R.id.imageView);
        playground = findViewById(R.id.rl_playground);
        angleText = findViewById(R.id.tv_image_angle);
        cornerLeftTop = findViewById(R.id.imgv_crop_left_top);
        cornerRightTop = findViewById(R.id.imgv_crop_right_top);
        cornerLeftBottom = findViewById(R.id.imgv_crop_left_bottom);
        cornerRightBottom = findViewById(R.id.imgv_crop_right_bottom);
        rectangleRadio = findViewById(R.id.radbtn_rectangle);
        circleRadio = findViewById(R.id.radbtn_circle);
        squareRadio = findViewById(R.id.radbtn_square);
        edgeLeft = findViewById(R.id.imgv_crop_left);
        edgeRight = findViewById(R.id.imgv_crop_right);
        edgeTop = findViewById(R.id.imgv_crop_top);
        edgeBottom = findViewById(R.id.imgv_crop_bottom);
        rotateSeekBar = findViewById(R.id.seekBar);
        dragView = findViewById(R.id.dragView);

        //enable cache for drawing
        playground.setDrawingCacheEnabled(true);

        //listen for radio button events
        final CompoundButton.OnCheckedChangeListener checkedChangeListener =
                (buttonView, isChecked) -> onShapeChecked(buttonView, isChecked);

        squareRadio.setOnCheckedChangeListener(checkedChangeListener);
        circleRadio.setOnCheckedChangeListener(checkedChangeListener);
        rectangleRadio.setOnCheckedChangeListener(checkedChangeListener);

        //Rotate seek bar values
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The angle is progress minus 180. Example: progress 180 gives 0° and progress 90
                // gives -90°. The touch listener treats progress 180 as unrotated.
                final int angle = progress - 180;
                //update image angle
                rotatingImage.setRotation(angle);
                //update the text views
                angleText.setText("Rotate Angle : " + angle + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // One listener instance serves every handle, so its fields hold the frame state across all
        // touches. Width and height of 0 mean not yet set; they are read from dragView on the
        // first ACTION_DOWN.
        final View.OnTouchListener touchListener = new View.OnTouchListener() {
            int width = 0;
            int height = 0;
            int left;
            int top;
            float lastRawX;
            float lastRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        if (width == 0 && height == 0) {
                            width = dragView.getWidth();
                            height = dragView.getHeight();
                            left = (int) dragView.getX();
                            top = (int) dragView.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only when the image is unrotated is the frame kept inside
                        // getImageBounds, because those bounds do not account for rotation. The
                        // limit applies on lift and takes effect through the layout code below.
                        if (rotateSeekBar.getProgress() == 180) {
                            final int[] bounds = getImageBounds(rotatingImage);
                            if (left < bounds[0])
                                left = bounds[0];
                            if (top < bounds[1])
                                top = bounds[1];
                            if (height > bounds[3])
                                height = bounds[3];
                            if (width > bounds[2])
                                width = bounds[2];
                            if ((left + width) > bounds[0] + bounds[2])
                                width = bounds[0] + bounds[2] - left;
                            if ((top + height) > bounds[1] + bounds[3])
                                height = bounds[1] + bounds[3] - top;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because the touched handle moves itself.
                        // lastRaw is updated each move, so each distance is only the change since
                        // the previous event.
                        final int distanceX = (int) (event.getRawX() - lastRawX);
                        final int distanceY = (int) (event.getRawY() - lastRawY);
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        // A touch on the centre view moves the whole frame; a touch on any handle
                        // resizes it from that side or corner.
                        if (v != findViewById(R.id.centerView)) { // Drag one of the 8 handles
                            if (v == edgeLeft) { // Drag left
                                left = left + distanceX;
                                width -= distanceX;
                            } else if (v == edgeRight) //Drag right
                                width += distanceX;
                            else if (v == edgeTop) { //Drag top
                                top = top + distanceY;
                                height -= distanceY;
                            } else if (v == edgeBottom) //Drag bottom
                                height += distanceY;
                            else if (v == cornerLeftTop) { // Drag left-top corner
                                left = left + distanceX;
                                top = top + distanceY;
                                width -= distanceX;
                                height -= distanceY;
                            } else if (v == cornerRightTop) { // Drag right-top corner
                                top = top + distanceY;
                                width += distanceX;
                                height -= distanceY;
                            } else if (v == cornerLeftBottom) { // Drag left-bottom corner
                                left = left + distanceX;
                                width -= distanceX;
                                height += distanceY;
                            } else if (v == cornerRightBottom) { // Drag right-bottom corner
                                width += distanceX;
                                height += distanceY;
                            }
                        } else { // Drag the whole crop area
                            left = left + distanceX;
                            top = top + distanceY;
                        }
                        break;
                }

                // Each side is at least 200 px and the frame never starts left of or above 0.
                if (width < 200) {
                    width = 200;
                }
                if (height < 200) {
                    height = 200;
                }
                if (left < 0) {
                    left = 0;
                }
                if (top < 0) {
                    top = 0;
                }
                // A frame that would reach the image view's right edge is set back to dragView's
                // current left and width, so the move is rejected. Example: view width 1000, left
                // 850, width 200 gives 1050 ≥ 1000.
                if (left + width >= rotatingImage.getWidth()) {
                    left = dragView.getLeft();
                    width = dragView.getWidth();
                }
                if (top + height >= rotatingImage.getHeight()) {
                    top = dragView.getTop();
                    height = dragView.getHeight();
                }
                //keep the crop area square for fixed aspect shapes
                if (isFixedAspect()) {
                    // The longer side shrinks to the shorter one. Example: 300x250 becomes
                    // 250x250.
                    if (width < height)
                        height = width;
                    else if (height < width)
                        width = height;
                }
                // New LayoutParams replace any earlier rules on dragView; the margins alone place
                // it within the RelativeLayout.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.leftMargin = left;
                params.topMargin = top;
                dragView.setLayoutParams(params);

                //UI handling
                if (height <= 200) {
                    edgeLeft.setVisibility(View.INVISIBLE);
                    edgeRight.setVisibility(View.INVISIBLE);
                } else {
                    if (!isFixedAspect()) {
                        edgeLeft.setVisibility(View.VISIBLE);
                        edgeRight.setVisibility(View.VISIBLE);
                    }
                }

                if (width <= 200) {
                    edgeTop.setVisibility(View.INVISIBLE);
                    edgeBottom.setVisibility(View.INVISIBLE);
                } else {
                    if (!isFixedAspect()) {
                        edgeTop.setVisibility(View.VISIBLE);
                        edgeBottom.setVisibility(View.VISIBLE);
                    }
                }
                return true; // indicate event was handled
            }
        };

        // Each handle gets the shared listener, so they all update the same left, top, width and
        // height.
        cornerLeftTop.setOnTouchListener(touchListener);
        cornerRightTop.setOnTouchListener(touchListener);
        cornerLeftBottom.setOnTouchListener(touchListener);
        cornerRightBottom.setOnTouchListener(touchListener);
        edgeLeft.setOnTouchListener(touchListener);
        edgeRight.setOnTouchListener(touchListener);
        edgeTop.setOnTouchListener(touchListener);
        edgeBottom.setOnTouchListener(touchListener);

        //default is circle
        circleRadio.setChecked(true);

        //hide the shape selector for user pictures
        if (isUserPicture()) {
            ((View) circleRadio.getParent()).setVisibility(View.GONE);
        }

        // The centre view moves the whole frame. The image comes from the static field; when it is
        // null nothing is shown and getImageBounds returns zeros.
        findViewById(R.id.centerView).setOnTouchListener(touchListener);
        rotatingImage.setImageBitmap(croppedBitmap);
    }
}
