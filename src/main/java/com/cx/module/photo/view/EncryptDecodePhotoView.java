/*
 * Draws and animates a cluster of seven tile bitmaps around a lock, a lock centre and a caption,
 * playing either an encrypt sequence or its reverse decode sequence. Callers request a state with
 * setAnimation; a Handler waits until onMeasure has run init and any running worker thread has
 * stopped, then sets the mode and calls startAnimation. The worker thread steps the phases of the
 * current sequence through doKindsAnimation and calls postInvalidate, and onDraw turns each
 * entity's per-kind counters into matrix, alpha and offset values. The worker and onDraw share
 * encryptList and its move maps and lock on the view to do so.
 */
package com.cx.module.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cx.module.photo.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Custom view that owns the tile, lock and caption entities plus the worker thread that animates
 * them.
 */
public class EncryptDecodePhotoView extends View {
	Paint mPaint;
	/**
	 * Scale factor applied by getValue to every dp constant; init resets it to 1, so dp values
	 * pass through unchanged.
	 */
	private float percent = 1.f;
	/**
	 * Multiplier on every per-step unit in doKindsAnimation; 2 makes each animation finish in half
	 * the steps, 0.5 doubles them.
	 */
	private float totalTimePercent = 1f;
	/**
	 * Holds AnimationMode.ENCRYPT (1) or DECODE (2) as an int; read by both the drawing code and
	 * the worker thread.
	 */
	private int AnimationModes = 1;
	/**
	 * Progress text such as "3/10", drawn near the anchor in row 10 of originPosiion.
	 */
	private String DecodeValue = "";
	private int DecodeSize;
	private int wordWidth;
	private int wordHeight;
	private int NumberWidth;
	private int totalAniamtion = 0;
	Matrix m;
	HashMap<MoveKinds, Integer> animationEndCountMap;
	PhotoDelayDailog.AnimationStateListener listener;

	/**
	 * Rows 0–6 are the tiles, 7 the lock, 8 the lock centre, 9 the caption and 10 the
	 * progress-text anchor. Columns are left, top, centre x and centre y; row 9's top is a text
	 * baseline and row 10 fills only x and y.
	 */
	int[][] originPosiion = new int[11][4];// [x,y,xCenter,yCenter}
	private float moveUpUnit;
	/**
	 * Travel of every moveUp animation in pixels, set in init to 100dp.
	 */
	private float moveUpDistance;
	private int centerX;
	private int centerY;
	private int sexAngelTopHeight;
	private int sexAngelHeight;
	private int sexAngelWidth;

	private int sexAngeContentHeight;
	private int lockWidth;
	private int lockHeght;
	private int lockCenterWidth;
	private int lockCenterHeight;
	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Set by stopAnimation and polled by the worker loop and both sequence loops; startAnimation
	 * clears it.
	 */
	private AtomicBoolean isStopAnimationAtom = new AtomicBoolean(false);
	/**
	 * True while a worker thread runs; onDraw uses it to choose the animated drawing path, and
	 * handler message 1 waits for it to clear.
	 */
	public AtomicBoolean isDoingAnimation = new AtomicBoolean(false);
	private AtomicBoolean isPauseAniamtion = new AtomicBoolean(false);

	/**
	 * After init the order is fixed: 0–6 tiles, 7 lock, 8 lock centre, 9 caption (text only, no
	 * bitmap). Indices are hard-coded throughout.
	 */
	ArrayList<EncryptEntity> encryptList = new ArrayList<EncryptEntity>();
	/**
	 * Drawable ids in the same order as encryptList entries 0–8.
	 */
	int[] resouse = new int[] { R.drawable.photo_delay_0, R.drawable.photo_delay_1, R.drawable.photo_delay_2,
			R.drawable.photo_delay_3, R.drawable.photo_delay_4, R.drawable.photo_delay_5, R.drawable.photo_delay_6,
			R.drawable.encrypt_lock, R.drawable.encrypt_lock_center };

	public EncryptDecodePhotoView(final Context context) {
		this(context, null);
	}

	// 设置动画状态监听
	public void setListener(PhotoDelayDailog.AnimationStateListener listener) {
		this.listener = listener;
	}

	// 设置当前动画加密与解码
	public void setAnimationMode(int AnimationModes) {
		// Besides the mode, this resets the time multiplier to SIGN_ENCRYPT's value, 1.
		this.AnimationModes = AnimationModes;
		this.totalTimePercent = AnimationMode.SIGN_ENCRYPT.toInt();
	}

	// 初始组件
	private void init() {
		// Runs only once: later onMeasure calls return here, so bitmaps and geometry keep the size
		// from the first measure.
		if (encryptList.size() > 0)
			return;
		mPaint = new Paint();
		m = new Matrix();
		centerX = layoutWidth / 2;
		centerY = layoutHeight / 2;
		percent = 1.f;// 重要比例不可删除 屏幕自适应需用
		// Tile width is a third of the width left after 100dp; e.g. 1080 px at density 3 gives
		// (1080-300)/3 = 260, so tile height 312, top 75, content 160, lock 105x124 and lock
		// centre 18x33.
		sexAngelWidth = (layoutWidth - getPxForDp(getContext(), getValue(100)))
				/ 3;
		sexAngelHeight = (int) (sexAngelWidth * 1.2);
		sexAngelTopHeight = (int) (sexAngelWidth * 0.291);
		sexAngeContentHeight = (int) (sexAngelWidth * 0.616);
		lockWidth = (int) (sexAngelWidth * 0.407);
		lockHeght = (int) (sexAngelWidth * 0.477);
		lockCenterWidth = (int) (sexAngelWidth * 0.07);
		lockCenterHeight = (int) (sexAngelWidth * 0.128);
		moveUpDistance = getPxForDp(getContext(), getValue(100));
		// 初始加密中的
		Bitmap src;
		// Entries 0–6: each tile bitmap is decoded and stretched to exactly the tile size.
		for (int i = 0; i <= 6; i++) {
			EncryptEntity entity = new EncryptEntity();
			src = getContentBitmap(resouse[i], sexAngelWidth, sexAngelHeight);
			entity.src = src;
			encryptList.add(entity);
		}
		// 初始锁
		EncryptEntity lockEntity = new EncryptEntity();
		src = getContentBitmap(resouse[7], lockWidth, lockHeght);
		lockEntity.src = src;
		encryptList.add(lockEntity);
		// 初始锁心
		EncryptEntity centerLockEntity = new EncryptEntity();
		src = getContentBitmap(resouse[8], lockCenterWidth, lockCenterHeight);
		centerLockEntity.src = src;
		encryptList.add(centerLockEntity);
		// 初始文件名称
		EncryptEntity wordEntity = new EncryptEntity();
		WordEntity word = new WordEntity();
		wordEntity.wordEntity = word;
		setWordName(wordEntity);
		word.color = getResources().getColor(R.color.white);
		word.textSize = getPxForDp(getContext(), getValue(13));
		mPaint.setTextSize(word.textSize);
		wordHeight = word.textSize;
		wordWidth = (int) mPaint.measureText(word.textName);
		encryptList.add(wordEntity);
		// 初始化解码数字
		mPaint.setTextSize(word.textSize);
		// Size of the progress text drawn in decode mode.
		DecodeSize = getPxForDp(getContext(), getValue(15));

		// Order matters: positions need the sizes and caption width computed above, and
		// initStartState copies those positions into the entities. isInitFlag then lets handler
		// message 2 go ahead and lets onDraw draw.
		initViewPosition();// 初始化位置
		initStartState(); // 初始状态
		isInitFlag = true;
	}

	/**
	 * Picks the caption for the current mode. Only the text changes; wordWidth is not measured
	 * again, so centring still uses the width measured in init.
	 */
	public void setWordName(EncryptEntity entity) {
		WordEntity wordEntity = entity.wordEntity;
		if (AnimationModes == AnimationMode.DECODE.toInt()) {
			wordEntity.textName = getResources().getString(R.string.decode_photo_name);
		} else {
			wordEntity.textName = getResources().getString(R.string.encrypt_photo_name);
		}
	}

	public void setNumber(int currentNum, int count) {
		// e.g. setNumber(3, 10) stores "3/10".
		DecodeValue = currentNum + "/" + count;
	}

	public void setAnimatiionTime(float followDelayTime) {
		// followDelayTime 为跟随延时的时间
		totalTimePercent = 5 / followDelayTime;
	}

	// 复位所有view到起始位置
	private synchronized void initStartState() {
		for (int i = 0; i <= 9; i++) {
			EncryptEntity ent = encryptList.get(i);
			if (ent.moveEntityMap == null) {
				ent.moveEntityMap = new HashMap<MoveKinds, MoveEntity>();
			} else if (ent.moveEntityMap.size() > 0) {
				ent.moveEntityMap.clear();
			}
			encryptList.get(i).xPosition = originPosiion[i][0];
			encryptList.get(i).yPosition = originPosiion[i][1];
			encryptList.get(i).xCenterPosition = originPosiion[i][2];
			encryptList.get(i).yCenterPosion = originPosiion[i][3];
			encryptList.get(i).alpha = 255;
			encryptList.get(i).rotate = 0;
		}
	}

	// 初始化设置六边形位置
	private void initViewPosition() {
		originPosiion[0][0] = centerX - sexAngelWidth / 2;
		originPosiion[0][1] = centerY + sexAngelTopHeight * 2
				+ sexAngeContentHeight * 2 - sexAngelHeight / 2;
		originPosiion[0][2] = centerX;
		originPosiion[0][3] = centerY + sexAngelTopHeight * 2
				+ sexAngeContentHeight * 2;

		// Half a width right for the centre, minus half a width for the left edge, so this tile's
		// left edge falls on centerX.
		originPosiion[1][0] = centerX + sexAngelWidth / 2 - sexAngelWidth / 2;
		originPosiion[1][1] = centerY + sexAngelTopHeight
				+ sexAngeContentHeight - sexAngelHeight / 2;
		originPosiion[1][2] = centerX + sexAngelWidth / 2;
		originPosiion[1][3] = centerY + sexAngelTopHeight
				+ sexAngeContentHeight;

		originPosiion[2][0] = centerX + sexAngelWidth - sexAngelWidth / 2;
		originPosiion[2][1] = centerY - sexAngelHeight / 2;
		originPosiion[2][2] = centerX + sexAngelWidth;
		originPosiion[2][3] = centerY;

		originPosiion[3][0] = centerX - sexAngelWidth / 2;
		originPosiion[3][1] = centerY - sexAngelHeight / 2;
		originPosiion[3][2] = centerX;
		originPosiion[3][3] = centerY;

		originPosiion[4][0] = centerX - sexAngelWidth - sexAngelWidth / 2;
		originPosiion[4][1] = centerY - sexAngelHeight / 2;
		originPosiion[4][2] = centerX - sexAngelWidth;
		originPosiion[4][3] = centerY;

		originPosiion[5][0] = centerX - sexAngelWidth / 2 - sexAngelWidth / 2;
		originPosiion[5][1] = centerY - sexAngelTopHeight
				- sexAngeContentHeight - sexAngelHeight / 2;
		originPosiion[5][2] = centerX - sexAngelWidth / 2;
		originPosiion[5][3] = centerY - sexAngelTopHeight
				- sexAngeContentHeight;

		originPosiion[6][0] = centerX - sexAngelWidth / 2;
		originPosiion[6][1] = centerY - sexAngelTopHeight * 2
				- sexAngeContentHeight * 2 - sexAngelHeight / 2;
		originPosiion[6][2] = centerX;
		originPosiion[6][3] = centerY - sexAngelTopHeight * 2
				- sexAngeContentHeight * 2;

		originPosiion[7][0] = centerX - lockWidth / 2;
		// The lock's top sits 0.695 of its height above the centre, leaving 0.305 below it; the
		// caption row uses that lower part.
		originPosiion[7][1] = centerY - (int) (lockHeght * 0.695);
		originPosiion[7][2] = centerX;
		originPosiion[7][3] = centerY;

		originPosiion[8][0] = centerX - lockCenterWidth / 2;
		originPosiion[8][1] = centerY - lockCenterHeight / 2;
		originPosiion[8][2] = centerX;
		originPosiion[8][3] = centerY;

		// The caption's y is its baseline: lock bottom + 5dp + text height. Column 3 holds the
		// vertical middle of the text.
		originPosiion[9][0] = centerX - wordWidth / 2;
		originPosiion[9][1] = centerY + (int) (lockHeght * 0.305)
				+ getPxForDp(getContext(), getValue(5)) + wordHeight;
		originPosiion[9][2] = centerX;
		originPosiion[9][3] = centerY + (int) (lockHeght * 0.305)
				+ getPxForDp(getContext(), getValue(5)) + wordHeight / 2;

		// Anchor y is tile 0's bottom edge (its centre offset plus half a tile height) plus 15dp;
		// x is the view centre.
		originPosiion[10][0] = centerX;
		originPosiion[10][1] = centerY + sexAngelHeight + sexAngelTopHeight * 2
				+ sexAngeContentHeight * 2 - sexAngelHeight / 2
				+ getPxForDp(getContext(), getValue(15));

	}

	private int getValue(int value) {
		return (int) (value * percent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While animating, this always draws. When idle, it draws only after init and only if
		// setAnimation has never been called, since that flag is never cleared. Drawing holds the
		// view's lock, which doKindsAnimation and initStartState also take, so move maps don't
		// change mid-frame.
		if (isDoingAnimation.get() || (!isAnimationExcuse && isInitFlag && !isDoingAnimation.get())) {
			synchronized (this) {
				drawImage(canvas);
				drawText(canvas);
			}
		}

	}

	// 绘制图片
	private void drawImage(Canvas canvas) {
		// Reset because drawText leaves text size, colour and alpha on the shared paint.
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.FILL);
		// 图片是否有动画
		if (isDoingAnimation.get()) {
			// Each matrix is rebuilt from scratch: translate to the entity's top-left, then append
			// the effect of every active move in the map.
			for (int index = 0; index < 9; index++) {// 用于动画的是前9个
				mPaint.setAlpha(255);// 为防止直接来到这个状态透明值为0
				m.reset();
				m.postTranslate(encryptList.get(index).xPosition,
						encryptList.get(index).yPosition);
				Collection<MoveEntity> collection = encryptList.get(index).moveEntityMap
						.values();
				for (MoveEntity moveEntity : collection) {
					// Progress p = unit * count. Decode grows from 0 to full size about the
					// centre; encrypt shrinks 1 - p to 0 and stays at 0. For tile 0 (unit 0.07),
					// count 10 gives 0.7 when decoding and 0.3 when encrypting, and count 15
					// reaches 1.05 and ends it.
					if (moveEntity.moveKinds == MoveKinds.scale) {// 缩放
						if (AnimationModes == AnimationMode.DECODE.toInt()) {
							if (moveEntity.unit * moveEntity.count >= 1) {
								// Completion is flagged here during drawing, not in
								// doKindsAnimation, so a phase only advances after a frame has
								// drawn its final value.
								moveEntity.endAnimation = true;
							} else {
								m.postScale(moveEntity.unit * moveEntity.count,
										moveEntity.unit * moveEntity.count,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							}
						} else {// 加密，最后停在看不到的位置
							if (moveEntity.unit * moveEntity.count >= 1) {
								moveEntity.endAnimation = true;
								m.postScale(0, 0, encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);

							} else {
								m.postScale(1 - moveEntity.unit * moveEntity.count, 1
										- moveEntity.unit * moveEntity.count,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							}
						}
					} else if (moveEntity.moveKinds == MoveKinds.rotate
							|| moveEntity.moveKinds == MoveKinds.moveDown) {
					} else if (moveEntity.moveKinds == MoveKinds.lockCenterMoveDown) {// 只对
																						// 锁中心可以使用
						if (AnimationModes == AnimationMode.DECODE.toInt()) {
							if (moveEntity.unit * moveEntity.count >= 2.5) {
								moveEntity.endAnimation = true;
								m.postTranslate(0, -2.5f);
							} else {
								m.postTranslate(0, -moveEntity.unit * moveEntity.count);
							}
						} else {
							if (moveEntity.unit * moveEntity.count >= 2.5) {
								moveEntity.endAnimation = true;
								m.postTranslate(0, 2.5f);
							} else {
								m.postTranslate(0, moveEntity.unit * moveEntity.count);
							}
						}
					} else if (moveEntity.moveKinds == MoveKinds.lockCenterRotate) {// 锁
																					// 中心旋转
						if (AnimationModes == AnimationMode.DECODE.toInt()) {
							if (moveEntity.unit * moveEntity.count >= 90) {
								moveEntity.endAnimation = true;
								m.postRotate(0,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							} else {
								m.postRotate(90 - moveEntity.unit * moveEntity.count,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							}
						} else {
							if (moveEntity.unit * moveEntity.count >= 90) {
								moveEntity.endAnimation = true;
								m.postRotate(90,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							} else {
								m.postRotate(moveEntity.unit * moveEntity.count,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							}
						}

					} else if (moveEntity.moveKinds == MoveKinds.centerRotate) {// 中心六边形旋转
						// Full turn of the centre tile: decode runs backwards from 360 and encrypt
						// forwards. Unit 6 ends after 60 steps; at the end no rotation is added.
						if (AnimationModes == AnimationMode.DECODE.toInt()) {
							if (moveEntity.unit * moveEntity.count >= 360) {
								moveEntity.endAnimation = true;
							} else {
								m.postRotate(360 - moveEntity.unit * moveEntity.count,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							}
						} else {
							if (moveEntity.unit * moveEntity.count >= 360) {
								moveEntity.endAnimation = true;
							} else {
								m.postRotate(moveEntity.unit * moveEntity.count,
										encryptList.get(index).xCenterPosition,
										encryptList.get(index).yCenterPosion);
							}
						}

					} else if (moveEntity.moveKinds == MoveKinds.moveUp) {
						// Decode moves down by up to moveUpDistance and encrypt moves up. The lock
						// centre (index 8) shifts along x instead; in decode its static 90 degree
						// rotation, applied after this loop, turns that x shift into a downward
						// move.
						if (AnimationModes == AnimationMode.DECODE.toInt()) {
							if (moveEntity.unit * moveEntity.count >= moveUpDistance) {
								moveEntity.endAnimation = true;
								if (index == 8) {
									m.postTranslate(moveUpDistance, 0);
								} else {
									m.postTranslate(0, moveUpDistance);
								}
							} else {
								if (index == 8) {
									m.postTranslate(moveEntity.unit * moveEntity.count, 0);
								} else {
									m.postTranslate(0, moveEntity.unit * moveEntity.count);
								}
							}
						} else {
							if (moveEntity.unit * moveEntity.count >= moveUpDistance) {
								moveEntity.endAnimation = true;
								if (index == 8) {
									// preTranslate puts the shift before the transforms already in
									// m, so any rotation already appended also turns it.
									m.preTranslate(-moveUpDistance, 0);
								} else {
									m.postTranslate(0, -moveUpDistance);
								}
							} else {
								if (index == 8) {
									m.preTranslate(-moveEntity.unit * moveEntity.count, 0);
								} else {
									m.postTranslate(0, -moveEntity.unit * moveEntity.count);
								}
							}
						}
					} else if (moveEntity.moveKinds == MoveKinds.alpha) {
						if (AnimationModes == AnimationMode.DECODE.toInt()) {
							if (moveEntity.unit * moveEntity.count >= 255) {
								moveEntity.endAnimation = true;
								// Clearing the entity's hidden flag here keeps it visible after
								// decode phase 2 drops the alpha move.
								encryptList.get(index).alpha = 255;
								mPaint.setAlpha(255);
							} else {
								mPaint.setAlpha((int) (moveEntity.unit * moveEntity.count));
							}
						} else {
							if (moveEntity.unit * moveEntity.count >= 255) {
								moveEntity.endAnimation = true;
								mPaint.setAlpha(0);
							} else {
								mPaint.setAlpha(255 - (int) (moveEntity.unit * moveEntity.count));
							}
						}
					}

				}
				// An entity hidden by resetDecodePosition with no alpha move in progress still has
				// paint alpha 255, so it is drawn fully transparent until a later phase sets its
				// alpha to 255.
				if (encryptList.get(index).alpha == 0 && mPaint.getAlpha() == 255) {// 有的有设置
					// 透明度但
					// 是需要解码才显示
					mPaint.setAlpha(0);
				}
				// Static rotation (the lock centre's 90 degrees at the start of decode) is applied
				// last, about the entity's centre.
				if (encryptList.get(index).rotate != 0) {// 有些地方需要时默认有旋转的
					m.postRotate(encryptList.get(index).rotate,
							encryptList.get(index).xCenterPosition,
							encryptList.get(index).yCenterPosion);
				}
				canvas.drawBitmap(encryptList.get(index).src, m, mPaint);// 画出图片
			}
		} else {
			// 第0位就是图片左上点默认位置
			for (int index = 0; index < 9; index++) {// 只绘制
				canvas.drawBitmap(encryptList.get(index).src, encryptList.get(index).xPosition,
						encryptList.get(index).yPosition, mPaint);
			}
		}
		canvas.save();
		canvas.restore();
	}

	// 绘制文字
	private void drawText(Canvas canvas) {
		// The caption is entity 9. Only moveUp and alpha affect it, computed the same way as for
		// the bitmaps.
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setShader(null);
		mPaint.setTextSize(encryptList.get(9).wordEntity.textSize);
		mPaint.setColor(encryptList.get(9).wordEntity.color);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.LEFT);

		if (isDoingAnimation.get()) {
			// Subtracted from the baseline, so the negative values in decode move the caption down
			// and positive values in encrypt move it up, matching the tiles.
			float moveY = 0;
			Collection<MoveEntity> collection = encryptList.get(9).moveEntityMap.values();
			for (MoveEntity moveEntity : collection) {
				if (moveEntity.moveKinds == MoveKinds.moveUp) {
					if (AnimationModes == AnimationMode.DECODE.toInt()) {
						if (moveEntity.unit * moveEntity.count >= moveUpDistance) {
							moveEntity.endAnimation = true;
							moveY = -moveUpDistance;
						} else {
							moveY = -moveEntity.unit * moveEntity.count;
						}
					} else {
						if (moveEntity.unit * moveEntity.count >= moveUpDistance) {
							moveEntity.endAnimation = true;
							moveY = moveUpDistance;
						} else {
							moveY = moveEntity.unit * moveEntity.count;
						}
					}
				} else if (moveEntity.moveKinds == MoveKinds.alpha) {
					if (AnimationModes == AnimationMode.DECODE.toInt()) {
						if (moveEntity.unit * moveEntity.count >= 255) {
							moveEntity.endAnimation = true;
							mPaint.setAlpha(255);
						} else {
							mPaint.setAlpha((int) (moveEntity.unit * moveEntity.count));
						}
					} else {
						// Only ENCRYPT fades the caption out; any other mode leaves the paint
						// alpha unchanged.
						if (AnimationModes == AnimationMode.ENCRYPT.toInt()) {
							if (moveEntity.unit * moveEntity.count >= 255) {
								moveEntity.endAnimation = true;
								mPaint.setAlpha(0);
							} else {
								mPaint.setAlpha(255 - (int) (moveEntity.unit * moveEntity.count));
							}
						}

					}
				}
			}
			canvas.drawText(encryptList.get(9).wordEntity.textName, encryptList.get(9).xPosition,
					encryptList.get(9).yPosition - moveY, mPaint);
			// During decode the progress text is centred on the anchor x, with its baseline half a
			// text size below the anchor and forced to full opacity.
			if (AnimationModes == AnimationMode.DECODE.toInt()
					&& !TextUtils.isEmpty(DecodeValue)) {
				mPaint.setTextSize(DecodeSize);
				mPaint.setAlpha(255);
				float decodeValueWidth = mPaint.measureText(DecodeValue);
				canvas.drawText(DecodeValue, originPosiion[10][0]
						- decodeValueWidth / 2,
						originPosiion[10][1] + DecodeSize / 2, mPaint);
			}

		} else {
			// When idle, the progress text starts at the anchor x, one text size above the anchor,
			// unlike the centred placement used while animating.
			canvas.drawText(DecodeValue, originPosiion[10][0], originPosiion[10][1] - DecodeSize,
					mPaint);
			canvas.drawText(encryptList.get(9).wordEntity.textName, encryptList.get(9).xPosition,
					encryptList.get(9).yPosition, mPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// init runs only after these sizes are known; all geometry derives from the first measured
		// width and height.
		layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
		init();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public int getPxForDp(Context context, int dp) {
		// Truncates toward zero; e.g. 100 dp at density 3 gives 300 px and at 2.625 gives 262.
		return (int) ((dp * context.getResources().getDisplayMetrics().density));
	}

	public int getDpForPx(Context context, int px) {
		// Inverse of getPxForDp, also truncated; e.g. 300 px at density 3 gives 100.
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}

	public EncryptDecodePhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to encrypt mode with a multiplier of 1. Entities are not built until onMeasure
		// calls init.
		setAnimationMode(AnimationMode.ENCRYPT.toInt());
	}

	// 获取图片
	private Bitmap getContentBitmap(int resid, int outwidth, int outHeight) {
		// Decodes the drawable at full size, then stretches it to the requested size without
		// keeping its aspect ratio.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resid);
		return reduce(bm, outwidth, outHeight);
	}

	private Bitmap reduce(Bitmap bitmap, int outwidth, int outHeight) {
		Matrix matrix = new Matrix();
		// e.g. a 200x240 source scaled to 260x312 gives 1.3 on both axes; the filter flag smooths
		// the result.
		float scaleX = (float) outwidth / (float) bitmap.getWidth();
		float scaleY = (float) outHeight / (float) bitmap.getHeight();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

	/**
	 * Recycles and drops every bitmap. Entries stay in the list, so init will not reload them
	 * later.
	 */
	private void onDestroy() {
		for (EncryptEntity encrypt : encryptList) {
			if (encrypt.src != null) {
				encrypt.src.recycle();
			}
			encrypt.src = null;
		}
	}

	/**
	 * Last requested state; handler message 1 reads it when it finally runs.
	 */
	public AnimationState animationState = AnimationState.START;
	private boolean isInitFlag = false;
	/**
	 * Set on the first setAnimation and never cleared; it stops onDraw's idle drawing.
	 */
	private boolean isAnimationExcuse = false;
	
	/**
	 * If init has run, this asks any worker to stop and checks back after 300 ms; otherwise
	 * message 2 keeps polling every 100 ms until onMeasure has initialised the view.
	 */
	public void setAnimation(AnimationState animationState) {
		this.animationState = animationState;
		isAnimationExcuse = true;

		
		// 如果是第一次手动设置状态，那么flag 初始值是false，就要等待onMeasure初始化成功了再设置动画type;
		if (isInitFlag) {
			stopAnimation();
			handler.sendEmptyMessageDelayed(1, 300);
		} else {
			handler.sendEmptyMessageDelayed(2, 100);
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the view. Message 1 applies the state once no worker runs, rechecking every 100 ms; 2 waits
	 * for init; 3 reports initSuccess. START and PAUSE states are not acted on. listener must be
	 * set before messages 1 or 3 run for ENCRYPT, DECODE, DESTROY or STOP.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (isDoingAnimation.get()) {
					handler.sendEmptyMessageDelayed(1, 100);
				} else {
					if (animationState == AnimationState.ENCRYPT) {
						AnimationModes = AnimationMode.ENCRYPT.toInt();
						setWordName(encryptList.get(9));
						listener.initSuccess();
						startAnimation();

					} else if (animationState == AnimationState.DECODE) {
						AnimationModes = AnimationMode.DECODE.toInt();
						setWordName(encryptList.get(9));
						if (AnimationModes == AnimationMode.DECODE.toInt()) {
							resetDecodePosition();
							postInvalidate();
						}
						handler.sendEmptyMessageDelayed(3, 80);
						startAnimation();
					} else if (animationState == AnimationState.DESTROY) {
						onDestroy();
						listener.destroy();
					} else if (animationState == AnimationState.STOP) {
						listener.stop();
					}
				}
				break;
			case 2:
				if (isInitFlag) {
					stopAnimation();
					handler.sendEmptyMessageDelayed(1, 100);
				} else {
					handler.sendEmptyMessageDelayed(2, 100);
				}
				break;
			case 3:
				listener.initSuccess();
				break;
			}
		}
	};

	public void startAnimation() {
		// The stop flag is cleared before the guard, so calling this while a worker runs drops a
		// pending stop and that worker keeps going.
		isStopAnimationAtom.set(false);
		if (!isDoingAnimation.compareAndSet(false, true))
			return;
		// The worker sleeps 80 ms, then plays a full sequence, and repeats until stopped. It then
		// restores the start state and clears isDoingAnimation, which handler message 1 waits for.
		new Thread(new Runnable() {

			public void run() {
				isDoingAnimation.set(true);
				while (true) {
					if (isStopAnimationAtom.get())
						break;

					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The mode is re-read on every pass, so a mode change takes effect at the next
					// repetition.
					if (AnimationModes == AnimationMode.DECODE.toInt()) {
						doDecodeAnimation();// 解码
					} else if (AnimationModes == AnimationMode.ENCRYPT.toInt()) {
						doEncryptAnimation();// 加密动画
					}
				}
				initStartState();
				isDoingAnimation.set(false);

			}
		}).start();
	}

	/**
	 * Only raises the flag; the worker sees it at the next phase-loop check, at most one 20 ms
	 * frame later, or after its 80 ms sleep.
	 */
	public void stopAnimation() {
		isStopAnimationAtom.set(true);
	}

	// 解码动画起始位置

	private void resetDecodePosition() {
		// The rotate check lets this run once per decode pass even though phase 0 calls it on
		// every frame. Phase 2 and initStartState set rotate back to 0.
		if (encryptList.get(8).rotate == 0) {
			// Hides all ten entities and gives the lock centre its starting 90 degree turn; the
			// scale phases later reveal the tiles.
			for (int index = 0; index <= 9; index++) {
				encryptList.get(index).alpha = 0;// 透明
				if (index == 8) {
					encryptList.get(index).rotate = 90;
				}
			}
			// Lifts the centre tile, lock, lock centre and caption by moveUpDistance, so the
			// decode moveUp brings them back down onto their origins.
			encryptList.get(3).yPosition -= moveUpDistance;
			encryptList.get(7).yPosition -= moveUpDistance;
			encryptList.get(8).yPosition -= moveUpDistance;
			encryptList.get(8).yCenterPosion -= moveUpDistance;
			encryptList.get(9).yPosition -= moveUpDistance;
		}
	}

	private void doDecodeAnimation() {
		// Phase index 0–6. Each frame steps every animation of the current phase, moves to the
		// next phase once all report finished, then sleeps 20 ms and posts a redraw. A
		// just-finished phase falls through into the next one in the same frame.
		int i = 0;
		while (i < 7) {
			if (isStopAnimationAtom.get()) {
				break;
			}
			// 3,7,8,9 渐显，再下移；锁中心与中心六边形旋转；最后六边形依次放大
			if (i == 0) {
				resetDecodePosition();
				boolean p3_alpha = doKindsAnimation(encryptList.get(3), MoveKinds.alpha, 3);
				boolean p7_alpha = doKindsAnimation(encryptList.get(7), MoveKinds.alpha, 7);
				boolean p8_alpha = doKindsAnimation(encryptList.get(8), MoveKinds.alpha, 8);
				boolean p9_alpha = doKindsAnimation(encryptList.get(9), MoveKinds.alpha, 9);
				if (p3_alpha && p7_alpha && p8_alpha && p9_alpha) {
					i++;
				}
			}
			if (i == 1) {
				boolean lock_Up3 = doKindsAnimation(encryptList.get(3), MoveKinds.moveUp, 3);
				boolean lock_Up7 = doKindsAnimation(encryptList.get(7), MoveKinds.moveUp, 7);
				boolean lock_Up8 = doKindsAnimation(encryptList.get(8), MoveKinds.moveUp, 8);
				boolean lock_Up9 = doKindsAnimation(encryptList.get(9), MoveKinds.moveUp, 9);
				if (lock_Up8 && lock_Up3 && lock_Up7 && lock_Up9) {
					i++;
				}
			}
			if (i == 2) {
				// On entering phase 2, the finished fade and move are dropped and positions
				// snapped to the origins. The group ends at the same spot, now without transforms.
				// The static lock-centre turn is cleared because lockCenterRotate now runs it from
				// 90 to 0.
				if (encryptList.get(8).rotate == 90) {
					encryptList.get(8).rotate = 0;
					synchronized (this) {
						encryptList.get(3).moveEntityMap.clear();
						encryptList.get(7).moveEntityMap.clear();
						encryptList.get(8).moveEntityMap.clear();
						encryptList.get(9).moveEntityMap.clear();
					}
					encryptList.get(3).yPosition = originPosiion[3][1];
					encryptList.get(7).yPosition = originPosiion[7][1];
					encryptList.get(8).yPosition = originPosiion[8][1];
					encryptList.get(8).yCenterPosion = originPosiion[8][3];
					encryptList.get(9).yPosition = originPosiion[9][1];
				}
				boolean lockCenter_Rotate = doKindsAnimation(encryptList.get(8),
						MoveKinds.lockCenterRotate, 8);
				boolean encryptCenter_circle_Rotate = doKindsAnimation(encryptList.get(3),
						MoveKinds.centerRotate, 3);
				if (encryptCenter_circle_Rotate && lockCenter_Rotate) {
					i++;
				}

			}
			// Phase 3 nudges the lock centre up.
			if (i == 3) {
				boolean lockCenter_Move = doKindsAnimation(encryptList.get(8),
						MoveKinds.lockCenterMoveDown, 8);
				if (lockCenter_Move) {
					i++;
				}

			}
			// Phases 4–6 grow the tile pairs outward from the centre; setting alpha 255 undoes the
			// hiding from resetDecodePosition.
			if (i == 4) {
				boolean scale_4 = doKindsAnimation(encryptList.get(4), MoveKinds.scale, 4);
				boolean scale_2 = doKindsAnimation(encryptList.get(2), MoveKinds.scale, 2);
				encryptList.get(4).alpha = 255;
				encryptList.get(2).alpha = 255;
				if (scale_4 && scale_2) {
					i++;
				}
			}
			if (i == 5) {
				boolean scale_5 = doKindsAnimation(encryptList.get(5), MoveKinds.scale, 5);
				boolean scale_1 = doKindsAnimation(encryptList.get(1), MoveKinds.scale, 1);
				encryptList.get(5).alpha = 255;
				encryptList.get(1).alpha = 255;
				if (scale_5 && scale_1) {
					i++;
				}
			}
			if (i == 6) {
				boolean scale_6 = doKindsAnimation(encryptList.get(6), MoveKinds.scale, 6);
				boolean scale_0 = doKindsAnimation(encryptList.get(0), MoveKinds.scale, 0);
				encryptList.get(6).alpha = 255;
				encryptList.get(0).alpha = 255;
				if (scale_6 && scale_0) {
					i++;
				}
			}
			try {
				Thread.sleep(20);
				postInvalidate();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A short pause and a final redraw, then counters and positions are rewound;
		// initStartState clears every move map, so the next pass starts fresh. This also runs when
		// a stop request breaks the loop early.
		try {
			Thread.sleep(100);
			postInvalidate();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		doResetKindsAnimation(encryptList.get(8), 8, MoveKinds.lockCenterRotate);
		doResetKindsAnimation(encryptList.get(3), 3, MoveKinds.centerRotate);
		doResetKindsAnimation(encryptList.get(8), 8, MoveKinds.lockCenterMoveDown);
		doResetKindsAnimation(encryptList.get(6), 6, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(0), 0, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(5), 5, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(1), 1, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(4), 4, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(2), 2, MoveKinds.scale);
		initStartState();

	}

	// 加密
	private void doEncryptAnimation() {
		// Runs the decode phases in reverse: shrink the outer tile pairs inward, nudge the lock
		// centre down, turn it and spin the centre tile, move the centre group up, then fade it
		// out. Frames and phase advance work as in doDecodeAnimation.
		int i = 0;
		while (i < 7) {
			if (isStopAnimationAtom.get()) {
				break;
			}
			if (i == 0) {
				boolean scale_6 = doKindsAnimation(encryptList.get(6), MoveKinds.scale, 6);
				boolean scale_0 = doKindsAnimation(encryptList.get(0), MoveKinds.scale, 0);
				if (scale_6 && scale_0) {
					i++;
				}
			}
			if (i == 1) {
				boolean scale_5 = doKindsAnimation(encryptList.get(5), MoveKinds.scale, 5);
				boolean scale_1 = doKindsAnimation(encryptList.get(1), MoveKinds.scale, 1);
				if (scale_5 && scale_1) {
					i++;
				}
			}
			if (i == 2) {
				boolean scale_4 = doKindsAnimation(encryptList.get(4), MoveKinds.scale, 4);
				boolean scale_2 = doKindsAnimation(encryptList.get(2), MoveKinds.scale, 2);
				if (scale_4 && scale_2) {
					i++;
				}
			}
			if (i == 3) {
				boolean lockCenter_Move = doKindsAnimation(encryptList.get(8),
						MoveKinds.lockCenterMoveDown, 8);
				if (lockCenter_Move) {
					i++;
				}

			}
			if (i == 4) {
				boolean lockCenter_Rotate = doKindsAnimation(encryptList.get(8),
						MoveKinds.lockCenterRotate, 8);
				boolean encryptCenter_circle_Rotate = doKindsAnimation(encryptList.get(3),
						MoveKinds.centerRotate, 3);
				if (encryptCenter_circle_Rotate && lockCenter_Rotate) {
					i++;
				}

			}
			if (i == 5) {
				boolean lock_Up3 = doKindsAnimation(encryptList.get(3), MoveKinds.moveUp, 3);
				boolean lock_Up7 = doKindsAnimation(encryptList.get(7), MoveKinds.moveUp, 7);
				boolean lock_Up8 = doKindsAnimation(encryptList.get(8), MoveKinds.moveUp, 8);
				boolean lock_Up9 = doKindsAnimation(encryptList.get(9), MoveKinds.moveUp, 9);
				if (lock_Up8 && lock_Up3 && lock_Up7 && lock_Up9) {
					i++;
				}

			}
			if (i == 6) {
				boolean p3_alpha = doKindsAnimation(encryptList.get(3), MoveKinds.alpha, 3);
				boolean p7_alpha = doKindsAnimation(encryptList.get(7), MoveKinds.alpha, 7);
				boolean p8_alpha = doKindsAnimation(encryptList.get(8), MoveKinds.alpha, 8);
				boolean p9_alpha = doKindsAnimation(encryptList.get(9), MoveKinds.alpha, 9);
				if (p8_alpha && p3_alpha && p7_alpha && p9_alpha) {
					i++;
				}
			}
			try {
				Thread.sleep(20);
				postInvalidate();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Longer pause than decode before rewinding every counter that was used, so the final
		// faded frame stays on screen.
		try {
			Thread.sleep(200);
			postInvalidate();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		doResetKindsAnimation(encryptList.get(6), 6, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(0), 0, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(5), 5, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(1), 1, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(4), 4, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(2), 2, MoveKinds.scale);
		doResetKindsAnimation(encryptList.get(8), 8, MoveKinds.lockCenterMoveDown);
		doResetKindsAnimation(encryptList.get(8), 8, MoveKinds.lockCenterRotate);
		doResetKindsAnimation(encryptList.get(3), 3, MoveKinds.centerRotate);
		doResetKindsAnimation(encryptList.get(3), 3, MoveKinds.moveUp);
		doResetKindsAnimation(encryptList.get(7), 7, MoveKinds.moveUp);
		doResetKindsAnimation(encryptList.get(8), 8, MoveKinds.moveUp);
		doResetKindsAnimation(encryptList.get(9), 9, MoveKinds.moveUp);
		doResetKindsAnimation(encryptList.get(3), 3, MoveKinds.alpha);
		doResetKindsAnimation(encryptList.get(7), 7, MoveKinds.alpha);
		doResetKindsAnimation(encryptList.get(8), 8, MoveKinds.alpha);
		doResetKindsAnimation(encryptList.get(9), 9, MoveKinds.alpha);

	}

	// 推进一帧指定动画，首次调用时创建；返回该动画是否已结束
	private synchronized boolean doKindsAnimation(EncryptEntity ent, MoveKinds kinds, int i) {
		// Shares the view's lock with onDraw. The first call for a kind creates the move with
		// count 0 and returns false. Later calls add one step until drawing marks it ended.
		// Example: moveUp at unit 7 with moveUpDistance 300 px ends at step 43 (301 px).
		MoveEntity entity = ent.moveEntityMap.get(kinds);
		if (entity != null) {
			if (!entity.endAnimation) {
				entity.count++;
			}
		} else {
			entity = new MoveEntity();
			entity.endAnimation = false;
			entity.count = 0;
			if (kinds == MoveKinds.lockCenterMoveDown) {// 只针对锁中心
				entity.moveKinds = MoveKinds.lockCenterMoveDown;
				entity.unit = 0.25f * totalTimePercent;
				ent.moveEntityMap.put(MoveKinds.lockCenterMoveDown, entity);
			} else if (kinds == MoveKinds.scale) {
				entity.moveKinds = MoveKinds.scale;
				// Scale speed depends on the tile pair: the outer pairs 0/6 are fastest (15 steps)
				// and 2/4 slowest (20 steps); other indices keep unit 0.
				if (i == 0 || i == 6) {
					entity.unit = 0.07f * totalTimePercent;
				}
				if (i == 1 || i == 5) {
					entity.unit = 0.06f * totalTimePercent;
				}
				if (i == 2 || i == 4) {
					entity.unit = 0.05f * totalTimePercent;
				}
				ent.moveEntityMap.put(MoveKinds.scale, entity);
			} else if (kinds == MoveKinds.lockCenterRotate) {
				entity.moveKinds = MoveKinds.lockCenterRotate;
				entity.unit = 1.5f * totalTimePercent;
				ent.moveEntityMap.put(MoveKinds.lockCenterRotate, entity);
			} else if (kinds == MoveKinds.centerRotate) {
				entity.moveKinds = MoveKinds.centerRotate;
				entity.unit = 6f * totalTimePercent;
				ent.moveEntityMap.put(MoveKinds.centerRotate, entity);
			} else if (kinds == MoveKinds.moveUp) {
				entity.moveKinds = MoveKinds.moveUp;
				entity.unit = 7f * totalTimePercent;
				ent.moveEntityMap.put(MoveKinds.moveUp, entity);
			} else if (kinds == MoveKinds.alpha) {
				entity.moveKinds = MoveKinds.alpha;
				entity.unit = 4f * totalTimePercent;
				ent.moveEntityMap.put(MoveKinds.alpha, entity);
			}
		}
		return entity.endAnimation;
	}

	/**
	 * Snaps the entity back to its origin position and rewinds the given move's counter and unit.
	 * It takes no lock. A missing move leaves only the position reset.
	 */
	private void doResetKindsAnimation(EncryptEntity ent, int i, MoveKinds kinds) {
		if (ent == null) {
			return;
		}
		ent.xPosition = originPosiion[i][0];
		ent.yPosition = originPosiion[i][1];
		ent.xCenterPosition = originPosiion[i][2];
		ent.yCenterPosion = originPosiion[i][3];

		MoveEntity entity = ent.moveEntityMap.get(kinds);
		if (entity == null) {
			return;
		}
		entity.endAnimation = false;
		entity.count = 0;

		if (kinds == MoveKinds.lockCenterMoveDown) {// 只针对锁中心
			entity.moveKinds = MoveKinds.lockCenterMoveDown;
			entity.unit = 0.25f * totalTimePercent;
		} else if (kinds == MoveKinds.scale) {
			entity.count = 0;
			entity.moveKinds = MoveKinds.scale;
			if (i == 0 || i == 6) {
				entity.unit = 0.07f * totalTimePercent;
			}
			if (i == 1 || i == 5) {
				entity.unit = 0.06f * totalTimePercent;
			}
			if (i == 2 || i == 4) {
				entity.unit = 0.05f * totalTimePercent;
			}
		} else if (kinds == MoveKinds.lockCenterRotate) {
			entity.count = 0;
			entity.moveKinds = MoveKinds.lockCenterRotate;
			entity.unit = 1.5f * totalTimePercent;
		} else if (kinds == MoveKinds.centerRotate) {
			entity.count = 0;
			entity.moveKinds = MoveKinds.centerRotate;
			entity.unit = 6f * totalTimePercent;
		} else if (kinds == MoveKinds.moveUp) {
			entity.count = 0;
			entity.moveKinds = MoveKinds.moveUp;
			entity.unit = 7f * totalTimePercent;
		} else if (kinds == MoveKinds.alpha) {
			entity.count = 0;
			entity.moveKinds = MoveKinds.alpha;
			entity.unit = 4f * totalTimePercent;
		}
	}

	/**
	 * Per-item drawing state: a bitmap or caption, top-left position, pivot centre used for scale
	 * and rotation, and hidden (alpha 0) and static rotate flags that drawImage applies.
	 */
	class EncryptEntity {
		Bitmap src;
		String srcPath;
		int position;
		String name;
		private HashMap<MoveKinds, MoveEntity> moveEntityMap;
		private int rotate;
		private int alpha;
		WordEntity wordEntity;
		float xCenterPosition;
		float yCenterPosion;
		float xPosition;
		float yPosition;

	}

	/**
	 * One running animation: progress is unit * count; endAnimation is set by the drawing code and
	 * read by doKindsAnimation.
	 */
	class MoveEntity {

		private float unit;
		private int count;
		private boolean endAnimation;
		MoveKinds moveKinds;

	}

	class WordEntity {
		String textName;
		int textSize;
		int color;
	}

	/**
	 * doKindsAnimation creates steps only for scale, lockCenterMoveDown, moveUp, lockCenterRotate,
	 * centerRotate and alpha.
	 */
	enum MoveKinds {
		init, rotate, scale, moveDown, lockCenterMoveDown, moveUp, lockCenterRotate, centerRotate, alpha
	}

	/**
	 * ENCRYPT and SIGN_ENCRYPT share the value 1, so toInt comparisons cannot tell them apart;
	 * SIGN_ENCRYPT's value also serves as the default time multiplier.
	 */
	public enum AnimationMode {
		ENCRYPT(1), DECODE(2), SIGN_ENCRYPT(1), SIGN_DECOD(-1);

		private int mode;

		private AnimationMode(int mode) {
			this.mode = mode;
		}

		public int toInt() {
			return this.mode;
		}
	}

	/**
	 * The handler acts on ENCRYPT, DECODE, DESTROY and STOP; START is only the initial value and
	 * PAUSE is not handled.
	 */
	public enum AnimationState {
		START, PAUSE, STOP, DESTROY, ENCRYPT, DECODE;
	}
}
