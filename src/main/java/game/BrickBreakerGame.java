/*
 * Runs a brick-breaker game built from floating windows: a score panel, a close button, a paddle,
 * a ball and a grid of bricks, each a FloatMenu whose id is kept in windowHandles. startGame
 * builds them from the STOP state. A click on the paddle switches to START and posts the ball and
 * every brick to one Handler, and each of those Runnables reposts itself while the state stays
 * START, so each post is one frame. The ball moves itself and bounces off the paddle and the
 * walls, while each brick tests the ball against itself and reflects it. Losing the last life or
 * breaking the last brick closes the panel, whose callback shows the final score.
 */
package game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jack8.floatwindow.PopupDimens;
import com.jack8.floatwindow.R;
import com.jack8.floatwindow.Window.FloatMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import registry.WindowRegistry;

public class BrickBreakerGame {
    private Activity activity;
    private TextView scoreView;
    private TextView livesView;

    /**
     * STOP means no game or a finished one; READY means the ball rests on the paddle and follows
     * its drags until a click; START means the ball and brick frame loops are running.
     */
    private enum GameState {
        STOP,
        READY,
        START
    }
    /**
     * Read by each Brick constructor to decide whether its window gets a title bar, so startGame
     * sets it before any brick is built.
     */
    private boolean interactive;
    private ScreenBounds screen;
    private FloatMenu menu;
    private GameState state = GameState.STOP;
    /**
     * Bricks still standing; a brick removes itself when broken, and an empty list ends the game
     * as a win.
     */
    private ArrayList<Brick> bricks = new ArrayList<>();
    private Paddle paddle;
    /**
     * Pixels the ball moves per frame on each axis. The cast binds to density before the multiply,
     * so a density of 2.75 gives (int) 2.75 = 2, times 5 = 10.
     */
    private int ballSpeed;
    private Ball ball;
    private SoundPool soundPool;
    /**
     * Maps each raw resource id to the sample id returned by SoundPool.load; every play and unload
     * looks samples up here by resource id.
     */
    private HashMap soundIds = new HashMap<Integer, Integer>();

    /**
     * Sets up screen measurement, ball speed and the four sounds; no window is created until
     * startGame.
     */
    public BrickBreakerGame(Activity activity) {
        this.activity = activity;
        this.screen = new ScreenBounds(activity);
        this.ballSpeed = (int) activity.getResources().getDisplayMetrics().density * 5;
        // At most two samples sound at the same time.
        this.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundIds.put(R.raw.bounce_a,  soundPool.load(activity, R.raw.bounce_a, 1));
        soundIds.put(R.raw.bounce_b,  soundPool.load(activity, R.raw.bounce_b, 1));
        soundIds.put(R.raw.thump,  soundPool.load(activity, R.raw.thump, 1));
        soundIds.put(R.raw.ting,  soundPool.load(activity, R.raw.ting, 1));
    }

    /**
     * Unloads all four samples, empties the map and releases the pool.
     */
    public void releaseSounds() {
        soundPool.unload((Integer) soundIds.remove(R.raw.ting));
        soundPool.unload((Integer) soundIds.remove(R.raw.thump));
        soundPool.unload((Integer) soundIds.remove(R.raw.bounce_b));
        soundPool.unload((Integer) soundIds.remove(R.raw.bounce_a));
        soundPool.release();
    }

    /**
     * Ids of the game's open windows; each window's close callback removes its own id, and
     * stopGame closes whatever is still listed.
     */
    private LinkedHashSet windowHandles = new LinkedHashSet();
    /**
     * Created without a Looper argument, so it is bound to the thread that built the game; the
     * ball and brick loops all run on it.
     */
    private Handler handler = new Handler();
    /**
     * Screen size used to place windows and to clamp the paddle and the ball.
     */
    class ScreenBounds extends FloatMenu.ScreenBase {

        public ScreenBounds(Context context) {
            super(context);
        }

        @Override
        public int getWidth() {
            return activity.getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getHeight() {

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) (activity.getSystemService(Context.WINDOW_SERVICE)))
                    .getDefaultDisplay().getRealMetrics(dm);
            // In portrait (heightPixels greater than widthPixels) the height is the real display
            // height less the status and navigation bars; otherwise it is the app's reported
            // height less only the status bar.
            return activity.getResources().getDisplayMetrics().heightPixels > activity.getResources().getDisplayMetrics().widthPixels ? dm.heightPixels - getStatusBarHeight() - getNavigationBarHeight() : activity.getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
        }
    }

    public void stopGame() {
        // Set before any window closes, so when closing reaches the panel's onClick, which checks
        // state, that callback takes the branch that only restores orientation instead of opening
        // the result window.
        state = GameState.STOP;
        // Closing a window removes its id from windowHandles, and a closed panel closes its
        // children, so a copy is walked and only the ids still in windowHandles are closed.
        ArrayList handles = new ArrayList(windowHandles);
        for(Iterator iterator = handles.iterator(); iterator.hasNext(); ) {
            Integer windowHandle = (Integer) iterator.next();
            if (!windowHandles.contains(windowHandle))
                continue;
            WindowRegistry.getWindow(windowHandle).setWindowState(FloatMenu.WindowMode.GENERAL.getValue());
            WindowRegistry.getWindow(windowHandle).close();
        }
    }

    public void startGame(boolean interactive) {
        // Does nothing unless the game is stopped, so a second call during play builds no second
        // set of windows.
        if (state == GameState.STOP) {
            this.interactive = interactive;
            // Orientation stays locked until the result window is destroyed or the panel closes
            // after a stop, both of which set FULL_USER.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            state = GameState.READY;
            lives = 3;
            score = 0;
            View panel = LayoutInflater.from(activity).inflate(R.layout.window_pannel, null);
            scoreView = panel.findViewById(R.id.score);
            livesView = panel.findViewById(R.id.lives);
            livesView.setText(String.valueOf(lives));
            scoreView.setText(String.valueOf(score));
            // The panel is built first because the paddle, ball and bricks all pass menu as their
            // parent window.
            menu = new FloatMenu.FloatMenuBuilder(activity, (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .setFlags(FloatMenu.FLAG_TITLE_BAR)
                    .setViews(new View[]{panel})
                    .setTitles(new String[]{activity.getString(R.string.close)})
                    .windowAction(new FloatMenu.ClickCallback() {

                        @Override
                        public void onShow(FloatMenu felement) {
                        }

                        @Override
                        public void onClick(FloatMenu felement) {
                            // Final score: broken bricks plus 10 points per remaining life
                            int score = BrickBreakerGame.this.score + (BrickBreakerGame.this.lives * 10);
                            windowHandles.remove(felement.getId());
                            // startGame adds bricks without clearing, so emptying the list here
                            // keeps this game's bricks out of the next one.
                            bricks.clear();
                            // STOP here means stopGame already ran, so only orientation is
                            // restored; otherwise the game ended by losing, winning or the close
                            // button, and the result window opens.
                            if (state != GameState.STOP) {
                                state = GameState.STOP;
                                windowHandles.add(new FloatMenu.FloatMenuBuilder(activity, (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                                        .setLayouts(new int[]{R.layout.window_win})
                                        .setTitles(new String[]{activity.getString(R.string.confirm)})
                                        .setFlags(FloatMenu.FLAG_TITLE_BAR | FloatMenu.FLAG_SIZE_BAR)
                                        .setX(BrickBreakerGame.this.screen.getWidth()/2 - (int)(60 * activity.getResources().getDisplayMetrics().density))
                                        .setY(BrickBreakerGame.this.screen.getHeight()/2 - (int) (30 * activity.getResources().getDisplayMetrics().density))
                                        .setWidth((int)(120 * activity.getResources().getDisplayMetrics().density))
                                        .setHeight((int)(activity.getResources().getDisplayMetrics().density * (PopupDimens.getTitleBarHeight(activity) + 30)))
                                        .setTitleBarHeight((int)(activity.getResources().getDisplayMetrics().density * PopupDimens.getTitleBarHeight(activity)))
                                        .bottomBarHeight((int)(activity.getResources().getDisplayMetrics().density * PopupDimens.getBottomBarHeight(activity)))
                                        .setBarHeight((int)(activity.getResources().getDisplayMetrics().density * PopupDimens.getBarHeight(activity)))
                                        .setCallback(new FloatMenu.DialogCallback() {

                                            @Override
                                            public void onCreate(Context c, View v, final int page, Map sharedMemory, final FloatMenu fMenu) {
                                                ((TextView) v.findViewById(R.id.win_score)).setText(String.valueOf(score));
                                            }

                                            @Override
                                            public void onDestroy(Context c, View v, final int page, final FloatMenu fMenu) {
                                                // Whichever way the result window closes, it leaves
                                                // the set and unlocks orientation here.
                                                windowHandles.remove(fMenu.getId());
                                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                                            }

                                            public void onCancel(Context c, View v, final int page, final FloatMenu fMenu) {

                                            }

                                            public void onClick(Context c, View v, final int page, final FloatMenu fMenu) {

                                            }

                                        }).show().getId());
                            } else {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                            }
                        }
                    }).show();
            menu.focusWindow();
            windowHandles.add(menu.getId());
            // A 30dp square button pinned to the top-right corner (x = width minus 30dp, y = 0), a
            // child of the panel; clicking it closes the panel, which ends the game.
            windowHandles.add(new FloatMenu.FloatMenuBuilder(activity, (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .setY(0)
                    .setX(screen.getWidth() - (int)(30 * activity.getResources().getDisplayMetrics().density))
                    .setWidth((int)(30 * activity.getResources().getDisplayMetrics().density))
                    .setHeight((int)(30 * activity.getResources().getDisplayMetrics().density))
                    .setFlags(FloatMenu.FLAG_TITLE_BAR | FloatMenu.FLAG_SIZE_BAR)
                    .setParent(menu)
                    .windowAction(new FloatMenu.ClickCallback() {

                        @Override
                        public void onShow(FloatMenu felement) {
                        }

                        @Override
                        public void onClick(FloatMenu felement) {
                            windowHandles.remove(felement.getId());
                            BrickBreakerGame.this.menu.close();
                        }
                    }).show().getId());
            // The paddle is 120dp wide, so x = width/2 minus 60dp centres it; with 1080px and
            // density 3 it spans 360 to 720px. Its top sits 60dp above the bottom of the play
            // area.
            paddle = new Paddle(screen.getWidth()/2 - (int)(60 * activity.getResources().getDisplayMetrics().density), screen.getHeight() - (int)(60 * activity.getResources().getDisplayMetrics().density));
            // The 20dp ball starts 70dp right of the paddle's left edge and 20dp above its top, so
            // its bottom touches the paddle; velocity (ballSpeed, -ballSpeed) sends it up and
            // right. It reads paddle.dx and dy, so it must be built after the paddle.
            ball = new Ball(paddle.dx + (int)(70 * activity.getResources().getDisplayMetrics().density), paddle.dy - (int)(20 * activity.getResources().getDisplayMetrics().density), new Vector2(ballSpeed, -ballSpeed));
            // columns is floored, but the loop below is inclusive, giving columns + 1 columns of 4
            // rows. With 1080px and density 3, 80dp is 240px and columns = 4: 20 bricks at x = 30,
            // 240, 450, 660, 870 px and y = 240, 360, 480, 600 px.
            int columns = screen.getWidth()/(int)(80 * activity.getResources().getDisplayMetrics().density);
            for (int i = 0; i <= columns; i++) {
                for (int j = 0; j <= 3; j++) {
                    // Bricks are 60dp by 30dp on a 70dp by 40dp pitch, leaving 10dp gaps, starting
                    // 10dp from the left and 80dp from the top.
                    bricks.add(new Brick((int)((i*70) * activity.getResources().getDisplayMetrics().density) + (int)(10 * activity.getResources().getDisplayMetrics().density), (int)((j*40) * activity.getResources().getDisplayMetrics().density) + (int)(80 * activity.getResources().getDisplayMetrics().density)));
                }
            }
        }
    }

    /**
     * Bricks broken this game; reset by startGame and raised by one for each broken brick.
     */
    int score = 0;
    /**
     * Lives left; startGame sets 3, each fall past the bottom takes one, and reaching zero closes
     * the panel.
     */
    int lives = 0;
    /**
     * Mutable integer pair used as a position (Paddle and Ball extend it) and as a velocity or a
     * centre point in the bounce code.
     */
    static class Vector2 {
        int dx;
        int dy;

        Vector2(int x, int y) {
            this.dx = x;
            this.dy = y;
        }

        /**
         * Adds in place; Ball overrides it to move its window by the same amount.
         */
        void add(Vector2 vec) {
            this.dx+=vec.dx;
            this.dy+=vec.dy;
        }
    }

    /**
     * Draggable paddle: dx holds its left edge in pixels and is kept on screen; dy is set once and
     * dragging never changes it. A click on it launches the ball.
     */
    class Paddle extends Vector2 implements View.OnTouchListener {
        FloatMenu window;
        View view;
        Rect bounds = new Rect();

        Paddle(int x, int y) {
            super(x, y);
            this.view = new ImageView(activity);
            ((ImageView)this.view).setImageResource(R.drawable.paddle);
            this.view.setOnTouchListener(this);
            this.view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // One click starts one frame loop for the ball and one for each brick; the
                    // state check keeps a click during play from doubling every loop.
                    if (state != GameState.START) {
                        state = GameState.START;
                        handler.post(ball);
                        for (Brick brick : bricks) {
                            handler.post(brick);
                        }
                    }
                }
            });
            // Flags 0 give no title bar; the window is a child of the panel, which must already
            // exist.
            this.window = new FloatMenu.FloatMenuBuilder(activity, (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .setFlags(0)
                    .setViews(new View[]{view})
                    .setY(dy)
                    .setX(dx)
                    .setParent(menu)
                    .setWidth((int) (activity.getResources().getDisplayMetrics().density * 120))
                    .setHeight((int) (activity.getResources().getDisplayMetrics().density * 30))
                    .windowAction(new FloatMenu.ClickCallback() {
                @Override
                public void onShow(FloatMenu felement) {

                }

                @Override
                public void onClick(FloatMenu felement) {
                    windowHandles.remove(felement.getId());
                }
            }).show();
            windowHandles.add(window.getId());
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Drags are measured from the raw x of the previous move event, so the paddle moves by
            // the finger's change rather than jumping under the finger.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A touchX of -1 marks no drag in progress: the first move only records the start
                // point and consumes the event.
                if (touchX == -1) {
                    touchX = event.getRawX();
                    return true;
                } else {
                    // Example: window at x 300, last raw x 500, new raw x 540 gives dx = 300 -
                    // (500 - 540) = 340, then clamped to 0 .. screen width minus paddle width.
                    dx = this.window.getPositionX() - (int) (touchX- event.getRawX());
                        dx = Math.max(0, dx);
                        dx = Math.min(screen.getWidth() - this.window.getWidth(), dx);
                        this.window.setPosition(dx, this.window.getPositionY());
                    // Before launch the ball rides along with the paddle
                    if (state == GameState.READY) {
                        // The ball moves by the same finger change only while the paddle is
                        // strictly inside its limits; at an edge a zero vector is added, which
                        // only sets the ball window where it already is.
                        if (dx > 0 && dx < screen.getWidth() - this.window.getWidth()) {
                            ball.add(new Vector2(-(int) (touchX - event.getRawX()), 0));
                        } else {
                            ball.add(new Vector2(0, 0));
                        }
                    }
                    // Saved so the next move applies only the change since this one.
                    touchX = event.getRawX();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger ends the drag, so the next drag starts by recording a fresh
                // point.
                touchX = -1;
            }
            // Returning false lets the view's own touch handling run, which is what delivers the
            // click listener that launches the ball.
            return false;
        }

        private float touchX = -1;
        /**
         * Fills one reused Rect from the window's current position and size, so each call
         * overwrites the last result.
         */
        Rect getBounds() {
            bounds.top = window.getPositionY();
            bounds.bottom = bounds.top + this.window.getHeight();
            bounds.left = window.getPositionX();
            bounds.right = bounds.left + window.getWidth();
            return bounds;
        }
    }

    /**
     * dx and dy hold the ball's intended top-left in pixels and velocity its per-frame step; run
     * is one frame and reposts itself while the state is START.
     */
    class Ball extends Vector2 implements Runnable {
        FloatMenu window;
        View view;
        Vector2 velocity;
        Rect bounds = new Rect();

        Ball(int x, int y, Vector2 vel) {
            super(x, y);
            ImageView view = new ImageView(activity);
            view.setImageResource(R.drawable.ball);
            velocity = vel;
            this.view = view;
            this.window = new FloatMenu.FloatMenuBuilder(activity, (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .setFlags(0)
                    .setViews(new View[]{view})
                    .setY(y)
                    .setX(x)
                    .setParent(menu)
                    .setWidth((int) (activity.getResources().getDisplayMetrics().density * 20))
                    .setHeight((int) (activity.getResources().getDisplayMetrics().density * 20))
                    .windowAction(new FloatMenu.ClickCallback() {
                        @Override
                        public void onShow(FloatMenu felement) {

                        }

                        @Override
                        public void onClick(FloatMenu felement) {
                            windowHandles.remove(felement.getId());
                        }
                    }).show();
            windowHandles.add(window.getId());
        }

        @Override
        void add(Vector2 vec) {
            super.add(vec);
            this.window.setPosition(this.window.getPositionX() + vec.dx, this.window.getPositionY() + vec.dy);
        }

        Rect getBounds() {
            bounds.top = window.getPositionY();
            bounds.bottom = bounds.top + this.window.getHeight();
            bounds.left = window.getPositionX();
            bounds.right = bounds.left + window.getWidth();
            return bounds;
        }

        @Override
        public void run() {
            // The fields move first, but the collision tests below use the window position, which
            // stays at the previous frame's until setPosition at the end.
            dx+= velocity.dx;
            dy+= velocity.dy;
            // Rect.intersect shrinks the ball's rect to the overlap in place; getBounds rebuilds
            // it on every call, so the next test starts fresh.
            if (getBounds().intersect(paddle.getBounds())) {
                soundPool.play((Integer) soundIds.get(R.raw.bounce_b), 1, 1, 1, 0, 1);
                // Bounce away from the paddle depending on which side the ball hit
                Vector2 bv = new Vector2(window.getPositionX() + window.getWidth()/2, window.getPositionY() + window.getHeight()/2);
                Vector2 pv = new Vector2(paddle.window.getPositionX() + paddle.window.getWidth()/2, paddle.window.getPositionY() + paddle.window.getHeight()/2);
                // Centres decide the side hit: within half the paddle width horizontally means top
                // or bottom, so only dy turns; else within half its height means a side, so only
                // dx; otherwise a corner, so both. Example: a 360px paddle centred at 600 and a
                // ball centre at 700 give 100 < 180, a top or bottom hit.
                if (Math.abs(bv.dx - pv.dx) < paddle.window.getWidth()/2) {
                    if (bv.dy < pv.dy) {
                        // Signs are set with Math.abs instead of negated, so overlap lasting
                        // several frames keeps pushing the same way rather than flipping back;
                        // equal centres leave that axis unchanged.
                        velocity.dy = -Math.abs(velocity.dy);
                    } else if (bv.dy > pv.dy) {
                        velocity.dy = Math.abs(velocity.dy);
                    }
                } else if (Math.abs(bv.dy - pv.dy) < paddle.window.getHeight()/2) {
                    if (bv.dx < pv.dx) {
                        velocity.dx = -Math.abs(velocity.dx);
                    } else if (bv.dx > pv.dx) {
                        velocity.dx = Math.abs(velocity.dx);
                    }
                } else {
                    if (bv.dx < pv.dx) {
                        if (bv.dy < pv.dy) {
                            velocity.dx = -Math.abs(velocity.dx);
                            velocity.dy = -Math.abs(velocity.dy);
                        } else if (bv.dy > pv.dy) {
                            velocity.dx = -Math.abs(velocity.dx);
                            velocity.dy = Math.abs(velocity.dy);
                        }
                    } else if (bv.dx > pv.dx) {
                        if (bv.dy < pv.dy) {
                            velocity.dx = Math.abs(velocity.dx);
                            velocity.dy = -Math.abs(velocity.dy);
                        } else if (bv.dy > pv.dy) {
                            velocity.dx = Math.abs(velocity.dx);
                            velocity.dy = Math.abs(velocity.dy);
                        }
                    }
                }
            }
            else {
                // Wall checks run only on frames without paddle contact; each wall sets the sign
                // back into the screen and plays a bounce.
                if (dx < 0) {
                    soundPool.play((Integer) soundIds.get(R.raw.bounce_a), 1, 1, 1, 0, 1);
                    velocity.dx = Math.abs(velocity.dx);
                } else if (dx > screen.getWidth() - window.getWidth()) {
                    soundPool.play((Integer) soundIds.get(R.raw.bounce_a), 1, 1, 1, 0, 1);
                    velocity.dx = -Math.abs(velocity.dx);
                }
                if (dy < 0) {
                    soundPool.play((Integer) soundIds.get(R.raw.bounce_a), 1, 1, 1, 0, 1);
                    velocity.dy = Math.abs(velocity.dy);
                } else if (dy > screen.getHeight() - window.getHeight()) {
                    // Ball fell past the bottom: lose a life and reset it onto the paddle
                    soundPool.play((Integer) soundIds.get(R.raw.thump), 1, 1, 1, 0, 1);
                    // READY stops the ball loop and every brick loop after their current frame,
                    // since each reposts only while START; a paddle click starts them again.
                    state = GameState.READY;
                    // Same offsets as at start, so the ball rests on the paddle's top at the
                    // paddle's current x.
                    dx = paddle.dx + (int) (70 * activity.getResources().getDisplayMetrics().density);
                    dy = paddle.dy - (int) (20 * activity.getResources().getDisplayMetrics().density);
                    velocity.dx = ballSpeed;
                    velocity.dy = -ballSpeed;
                    window.setPosition(dx, dy);
                    // lives is decremented before the test; at zero the panel closes, ending the
                    // game, and the lives label is still updated below.
                    if ((--lives) == 0)
                        menu.close();
                    livesView.setText(String.valueOf(lives));
                }
            }
            // The window catches up with the fields once per frame, after any bounce or reset.
            this.window.setPosition(dx, dy);
            // Reposted with no delay, so the next frame runs on a later turn of the handler and
            // speed depends on how often that is.
            if (state == GameState.START)
                handler.post(this);
        }
    }

    /**
     * A fixed window that each frame tests the ball against itself, reflects it and counts down
     * hits; ball-brick collisions are handled here, not in Ball.
     */
    class Brick implements Runnable {
        FloatMenu window;
        View view;
        Rect bounds = new Rect();
        /**
         * Hits left before the brick breaks; starting at 1 means one contact breaks it.
         */
        int hits = 1;

        Brick(int x, int y) {
            ImageView view = new ImageView(activity);
            view.setImageResource(R.drawable.brick);
            this.view = view;
            this.window = new FloatMenu.FloatMenuBuilder(activity, (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .setFlags(interactive ? FloatMenu.FLAG_TITLE_BAR : 0)
                    .setViews(new View[]{view})
                    .setTitles(new String[] {activity.getString(R.string.opacity)})
                    .setY(y)
                    .setX(x)
                    .setParent(menu)
                    .setWidth((int) (activity.getResources().getDisplayMetrics().density * 60))
                    .setHeight((int) (activity.getResources().getDisplayMetrics().density*30))
                    .windowAction(new FloatMenu.ClickCallback() {
                        @Override
                        public void onShow(FloatMenu felement) {
                        }

                        @Override
                        public void onClick(FloatMenu felement) {
                            windowHandles.remove(felement.getId());
                        }
                    }).show();
            windowHandles.add(window.getId());
        }

        Rect getBounds() {
            bounds.top = window.getPositionY();
            bounds.bottom = bounds.top + this.window.getHeight();
            bounds.left = window.getPositionX();
            bounds.right = bounds.left + window.getWidth();
            return bounds;
        }

        @Override
        public void run() {
            // Same side test as the ball's paddle bounce, with this brick's centre and size in
            // place of the paddle's.
            if (getBounds().intersect(ball.getBounds())) {
                soundPool.play((Integer) soundIds.get(R.raw.ting), 1, 1, 1, 0, 1);
                // Reflect the ball away from the side of the brick it hit
                Vector2 bv = new Vector2(ball.window.getPositionX() + ball.window.getWidth()/2, ball.window.getPositionY() + ball.window.getHeight()/2);
                Vector2 pv = new Vector2(window.getPositionX() + window.getWidth()/2, window.getPositionY() + window.getHeight()/2);
                if (Math.abs(bv.dx - pv.dx) < window.getWidth()/2) {
                    if (bv.dy < pv.dy) {
                        ball.velocity.dy = -Math.abs(ball.velocity.dy);
                    } else if (bv.dy > pv.dy) {
                        ball.velocity.dy = Math.abs(ball.velocity.dy);
                    }
                } else if (Math.abs(bv.dy - pv.dy) < window.getHeight()/2) {
                    if (bv.dx < pv.dx) {
                        ball.velocity.dx = -Math.abs(ball.velocity.dx);
                    } else if (bv.dx > pv.dx) {
                        ball.velocity.dx = Math.abs(ball.velocity.dx);
                    }
                } else {
                    if (bv.dx < pv.dx) {
                        if (bv.dy < pv.dy) {
                            ball.velocity.dx = -Math.abs(ball.velocity.dx);
                            ball.velocity.dy = -Math.abs(ball.velocity.dy);
                        } else if (bv.dy > pv.dy) {
                            ball.velocity.dx = -Math.abs(ball.velocity.dx);
                            ball.velocity.dy = Math.abs(ball.velocity.dy);
                        }
                    } else if (bv.dx > pv.dx) {
                        if (bv.dy < pv.dy) {
                            ball.velocity.dx = Math.abs(ball.velocity.dx);
                            ball.velocity.dy = -Math.abs(ball.velocity.dy);
                        } else if (bv.dy > pv.dy) {
                            ball.velocity.dx = Math.abs(ball.velocity.dx);
                            ball.velocity.dy = Math.abs(ball.velocity.dy);
                        }
                    }
                }
                --hits;
                if (hits == 0) {
                    // Breaking raises and shows the score, closes this window and drops the brick
                    // from the list; the last brick closes the panel, ending the game as a win.
                    scoreView.setText(String.valueOf(++score));
                    window.close();
                    bricks.remove(this);
                    if (bricks.isEmpty())
                        menu.close();
                }
            }
            // A broken brick stops reposting; the rest continue only while START, so a lost ball
            // or the end of the game halts them.
            if (state == GameState.START) {
                if (hits > 0)
                    handler.post(this);
            }
        }
    }
}
