/*
 * An abstract LinearLayout that paints a ticket in three layers: the shadow first, then the
 * subclass's drawContent, then a dashed border along borderPath. The constructor reads the colours
 * and dimensions from the TicketLayout styleable and sets up the paints. Below API 28 the shadow
 * comes from a list of bitmap segments; from API 28 it is shadowPath drawn with a shadow layer.
 * The paths and the segment list start empty here and are drawn as they stand, so they must be
 * filled before drawing. Once attached, the view turns off child clipping on its ancestors so the
 * shadow can extend past its bounds.
 */
package com.mivatra.main.ticket;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mivatra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * チケットの枠付けレイアウト.
 */
abstract class TicketShadowLayout extends LinearLayout {

  /**
   * 半径.
   */
  protected final int radius;

  /**
   * シャドウ半径.
   */
  protected final int shadowRadius;

  /**
   * シャドウX軸偏差.
   */
  protected final int shadowDx;

  /**
   * シャドウY軸偏差.
   */
  protected final int shadowDy;

  /**
   * 切れ込みの半径.
   */
  protected final int notchRadius;

  /**
   * 塗りつぶしペイント.
   */
  protected final Paint fillPaint;

  /**
   * 塗りつぶしパス.
   */
  protected final Path clipPath;

  /**
   * 枠線ペイント.
   */
  protected final Paint borderPaint;

  /**
   * シャドウパス.
   */
  protected final Path shadowPath;

  /**
   * シャドウペイント.
   */
  protected final Paint shadowPaint;

  /**
   * シャドウ用セグメント.
   */
  protected List<BitmapSegment> segments;

  /**
   * シャドウセグメント用ペイント.
   */
  private Paint segmentPaint;

  /**
   * 枠線パス.
   */
  protected final Path borderPath = new Path();

  /**
   * コンストラクタ.
   *
   * @param context コンテキスト
   * @param attrs   属性セット
   */
  protected TicketShadowLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    shadowPath = new Path();
    fillPaint = new Paint();
    clipPath = new Path();
    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    shadowPaint = new Paint();

    // LinearLayout skips onDraw by default when it has no background, so without this call none of
    // the ticket layers would be painted.
    setWillNotDraw(false);

    final TypedArray a = context.getTheme().obtainStyledAttributes(
        attrs,
        R.styleable.TicketLayout,
        0,
        0
    );

    // These indices are positions in the TicketLayout styleable array, so reordering its
    // attributes changes what each index reads.
    try {
      // 背景色
      fillPaint.setColor(a.getColor(0, Color.WHITE));
      // 半径
      radius = (int) a.getDimension(2, 0);
      // シャドウ用の半径
      shadowRadius = (int) a.getDimension(3, 0);
      // シャドウ用のX軸の位置
      shadowDx = (int) a.getDimension(4, 0);
      // シャドウ用のY軸の位置
      shadowDy = (int) a.getDimension(5, 0);
      // シャドウ用の影の色
      shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0x33000000);
      // 枠線色
      borderPaint.setColor(a.getColor(1, 0xffe6e6e6));

    } finally {
      // Recycling happens in finally so the TypedArray is returned even if reading an attribute
      // throws.
      a.recycle();
    }

    // シャドー色を透明に設定
    shadowPaint.setColor(0x00000000);

    // segments and segmentPaint are created only below API 28. onDraw uses the same check, so they
    // are only read when they exist.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      // for 8.1
      segments = new ArrayList<>();
      segmentPaint = new Paint();
      segmentPaint.setStyle(Paint.Style.FILL);
      segmentPaint.setColor(0xff000000);
    }

    // ディスプレイメトリックスを取得
    final DisplayMetrics dm = context.getResources().getDisplayMetrics();

    // チケットの切れ込み円の半径
    final int notchSize = 8;
    // 8 dp converted to pixels and cut to an int. For example, at density 3 this gives 24 px.
    notchRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, notchSize, dm);

    // 背景の塗りつぶし指定
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);

    // 枠線の指定
    borderPaint.setStyle(Paint.Style.STROKE);
    // The border is 1 dp wide, so at density 2 it is 2 px.
    borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

    float dash = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm); // dp
    float space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm); // dp
    // The border alternates a 4 dp dash with a 2 dp gap, starting at phase 0. At density 2 that is
    // an 8 px dash and a 4 px gap.
    DashPathEffect dashEffect = new DashPathEffect(new float[]{dash, space}, 0);
    borderPaint.setPathEffect(dashEffect);
  }

  /**
   * コンテンツの描画を行う.
   *
   * @param canvas キャンバス
   */
  protected abstract void drawContent(Canvas canvas);

  /**
   * クリップを拡張する.
   *
   * @param vg View グループ
   */
  static void allowClipChildren(ViewGroup vg) {
    // The tag marks where the ancestor walk in onAttachedToWindow stops.
    vg.setTag(R.id.code_allow_clip_children, true);
  }

  /**
   * ウィンドウ接着完了時
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ViewParent parent = this;
    // Each ancestor ViewGroup up to and including the first tagged one stops clipping its
    // children. If no ancestor is tagged, the walk goes on until the parent is no longer a
    // ViewGroup.
    while ((parent = parent.getParent()) != null && parent instanceof ViewGroup) {
      final ViewGroup parentGroup = (ViewGroup) parent;
      parentGroup.setClipChildren(false);
      if (parentGroup.getTag(R.id.code_allow_clip_children) != null) {
        break;
      }
    }
  }

  /**
   * 描画処理を行う.
   *
   * @param canvas キャンバス
   */
  @Override
  protected void onDraw(Canvas canvas) {
    // The shadow is drawn before drawContent so it stays underneath, and the border is drawn last
    // so it sits on top.
    super.onDraw(canvas);

    // シャドウ描画
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      // 8.1 以前の描画
      for (BitmapSegment segment : segments) {
        segment.draw(canvas, segmentPaint);
      }
    } else {
      // 9.0 以上の場合
      canvas.drawPath(shadowPath, shadowPaint);
    }

    drawContent(canvas);

    // 枠線の描画
    canvas.drawPath(borderPath, borderPaint);
  }

  /**
   * ビットマップ セグメント.
   */
  protected static class BitmapSegment {

    private final Bitmap bitmap;
    private final Rect srcRect;
    private final Rect dstRect;

    /**
     * コンストラクタ.
     *
     * @param src ビットマップ
     * @param dst ピクセル位置・サイズ
     */
    public BitmapSegment(Bitmap src, Rect dst) {
      this.bitmap = src;
      // The source rectangle covers the whole bitmap, so the bitmap is scaled to fill dstRect.
      srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
      dstRect = dst;
    }

    /**
     * Draws with the supplied Canvas and Paint.
     */
    void draw(Canvas canvas, Paint paint) {
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }
  }
}
