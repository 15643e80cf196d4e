package com.calsadex.physicslayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import java.util.Collections;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Runs a JBox2D world for the children of a ViewGroup: one dynamic body per child, static walls
 * at the layout's edges, one world step per drawn frame, and optional dragging and flinging.
 */
public class Physics {
    private static final float PIXELS_PER_METER_DP = 50f;
    private static final float FRAME_SECONDS = 1f / 60f;
    private static final float WALL_METERS = 1f;
    /** A dragged body moves towards the finger at this many times its distance per second. */
    private static final float DRAG_RATE = 12f;
    /** The largest speed, in metres per second, that giveRandomImpulse adds along each axis. */
    private static final float IMPULSE_SPEED = 10f;
    private static final PhysicsConfig DEFAULT_CONFIG = new PhysicsConfig.Builder().build();

    private final ViewGroup viewGroup;
    private final float pixelsPerMeter;
    private final int touchSlop;
    private final Random random = new Random();
    /** Children that got a body once: if their body tag is cleared, they stay without one. */
    private final Set<View> bodied = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private boolean physicsEnabled = true;
    private boolean hasBounds = true;
    private boolean flingEnabled;
    private float gravityX = 0f;
    private float gravityY = 9.8f;
    private World world;
    private int worldWidth;
    private int worldHeight;
    private View dragView;
    private boolean dragging;
    private float downX;
    private float downY;
    private final Vec2 dragTarget = new Vec2();

    Physics(ViewGroup viewGroup, AttributeSet attrs) {
        this.viewGroup = viewGroup;
        Context context = viewGroup.getContext();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Physics);
            physicsEnabled = a.getBoolean(R.styleable.Physics_physics, physicsEnabled);
            gravityX = a.getFloat(R.styleable.Physics_gravityX, gravityX);
            gravityY = a.getFloat(R.styleable.Physics_gravityY, gravityY);
            hasBounds = a.getBoolean(R.styleable.Physics_bounds, hasBounds);
            a.recycle();
        }
        pixelsPerMeter = PIXELS_PER_METER_DP * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        world = new World(new Vec2(gravityX, gravityY));
    }

    /** Stores the shape and material used when the view's body is created. */
    public static void setPhysicsConfig(View view, PhysicsConfig config) {
        view.setTag(R.id.physics_layout_config_tag, config);
    }

    public World getWorld() {
        return world;
    }

    /** Lets children be dragged with a finger and thrown on release. */
    public void enableFling() {
        flingEnabled = true;
    }

    /**
     * Gives bodies to the laid-out children. A new layout size replaces the world (walls at the
     * new edges, fresh bodies where the children are now); otherwise only children that never had
     * a body get one, so repeated calls leak nothing. Nothing happens before the layout has a size,
     * which alone decides a rebuild ({@code changed} is not needed).
     */
    public void onLayout(boolean changed) {
        int width = viewGroup.getWidth();
        int height = viewGroup.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        boolean rebuild = width != worldWidth || height != worldHeight;
        if (rebuild) {
            world = new World(new Vec2(gravityX, gravityY));
            worldWidth = width;
            worldHeight = height;
            if (hasBounds) {
                createBounds();
            }
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            boolean hasBody = child.getTag(R.id.physics_layout_body_tag) != null;
            if (hasBody ? rebuild : !bodied.contains(child)) {
                createBody(child);
            }
        }
        viewGroup.invalidate();
    }

    /** Pushes every dynamic body in a random direction. */
    public void giveRandomImpulse() {
        for (Body body = world.getBodyList(); body != null; body = body.getNext()) {
            if (body.getType() == BodyType.DYNAMIC) {
                Vec2 impulse = new Vec2(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
                body.setAwake(true);
                body.applyLinearImpulse(impulse.mulLocal(IMPULSE_SPEED * body.getMass()),
                        body.getWorldCenter());
            }
        }
    }

    /** Steps the world one frame, places each child that has a body, and asks for another frame. */
    void onDraw(Canvas canvas) {
        if (!physicsEnabled) {
            return;
        }
        Body dragged = dragging ? (Body) dragView.getTag(R.id.physics_layout_body_tag) : null;
        if (dragged != null) {
            dragged.setLinearVelocity(dragTarget.sub(dragged.getPosition()).mulLocal(DRAG_RATE));
        }
        world.step(FRAME_SECONDS, 8, 3);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            Body body = (Body) child.getTag(R.id.physics_layout_body_tag);
            if (body != null) {
                Vec2 position = body.getPosition();
                child.setX(position.x * pixelsPerMeter - child.getWidth() / 2f);
                child.setY(position.y * pixelsPerMeter - child.getHeight() / 2f);
                child.setRotation((float) Math.toDegrees(body.getAngle()));
            }
        }
        viewGroup.invalidate();
    }

    /** Takes the touch from a child once the finger has moved far enough to drag it. */
    boolean onInterceptTouchEvent(MotionEvent event) {
        return flingEnabled && track(event);
    }

    /** Claims a touch that starts on a body no child took, and follows it. */
    boolean onTouchEvent(MotionEvent event) {
        if (!flingEnabled) {
            return false;
        }
        boolean wasTracking = dragView != null;
        track(event);
        return wasTracking || dragView != null;
    }

    private boolean track(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragView = findBodyView(x, y);
                dragging = false;
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean moved = Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragView != null && (dragging || moved)) {
                    dragging = true;
                    dragTarget.set(x / pixelsPerMeter, y / pixelsPerMeter);
                    viewGroup.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The body keeps the velocity it had while following the finger, so it flies on.
                dragView = null;
                dragging = false;
                break;
        }
        return dragging;
    }

    private View findBodyView(float x, float y) {
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE
                    && child.getTag(R.id.physics_layout_body_tag) != null
                    && x >= child.getX() && x < child.getX() + child.getWidth()
                    && y >= child.getY() && y < child.getY() + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    private void createBody(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        PhysicsConfig config = (PhysicsConfig) view.getTag(R.id.physics_layout_config_tag);
        if (config == null) {
            config = DEFAULT_CONFIG;
        }
        float halfWidth = view.getWidth() / 2f / pixelsPerMeter;
        float halfHeight = view.getHeight() / 2f / pixelsPerMeter;
        float maxX = worldWidth / pixelsPerMeter - halfWidth;
        float maxY = worldHeight / pixelsPerMeter - halfHeight;
        BodyDef def = new BodyDef();
        def.type = BodyType.DYNAMIC;
        // Kept inside the layout, so a child left outside by a smaller layout is not lost.
        float x = view.getX() / pixelsPerMeter + halfWidth;
        float y = view.getY() / pixelsPerMeter + halfHeight;
        def.position.set(Math.max(halfWidth, Math.min(maxX, x)),
                Math.max(halfHeight, Math.min(maxY, y)));
        def.angle = (float) Math.toRadians(view.getRotation());
        FixtureDef fixture = new FixtureDef();
        if (config.shapeType == PhysicsConfig.ShapeType.CIRCLE) {
            CircleShape circle = new CircleShape();
            circle.setRadius(Math.min(halfWidth, halfHeight));
            fixture.shape = circle;
        } else {
            PolygonShape box = new PolygonShape();
            box.setAsBox(halfWidth, halfHeight);
            fixture.shape = box;
        }
        fixture.density = config.density;
        fixture.friction = config.friction;
        fixture.restitution = config.restitution;
        Body body = world.createBody(def);
        body.createFixture(fixture);
        view.setTag(R.id.physics_layout_body_tag, body);
        bodied.add(view);
    }

    /** One static body holding four boxes just outside the layout's edges. */
    private void createBounds() {
        Body walls = world.createBody(new BodyDef());
        float w = worldWidth / pixelsPerMeter;
        float h = worldHeight / pixelsPerMeter;
        float t = WALL_METERS;
        addWall(walls, w / 2, -t, w / 2 + 2 * t, t);
        addWall(walls, w / 2, h + t, w / 2 + 2 * t, t);
        addWall(walls, -t, h / 2, t, h / 2 + 2 * t);
        addWall(walls, w + t, h / 2, t, h / 2 + 2 * t);
    }

    private static void addWall(Body walls, float x, float y, float halfWidth, float halfHeight) {
        PolygonShape box = new PolygonShape();
        box.setAsBox(halfWidth, halfHeight, new Vec2(x, y), 0f);
        walls.createFixture(box, 0f);
    }
}
