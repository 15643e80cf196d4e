/*
 * Tests Physics through a PhysicsFrameLayout under Robolectric. setUp adds two 100x100 circular
 * children, lays the layout out at 800x480 and gives each child a body. One test draws frames and
 * checks that gravity moves both bodies and a view. The other test destroys a body the way the
 * fragment does and checks that the child then stays still and gets no new body.
 */
package com.calsadex.physicslayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two circular children in an 800x480 layout, set up as PopRotateMiniGameFragment does. */
@RunWith(RobolectricTestRunner.class)
public class PhysicsTest {

    @After
    public void tearDown() {
        // the app's start initialised it with this test's context
        ImageLoader.getInstance().destroy();
    }

    private PhysicsFrameLayout layout;
    private ImageView first;
    private ImageView second;
    private Canvas canvas;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        layout = new PhysicsFrameLayout(context);
        PhysicsConfig config = new PhysicsConfig.Builder()
                .setShapeType(PhysicsConfig.ShapeType.CIRCLE)
                .setDensity(1f)
                .setFriction(0.2f)
                .setRestitution(1f)
                .build();
        // Margins of 50 and 400 px put the children side by side without overlap, with centres at
        // x 150 and 450 px.
        first = addChild(context, config, 50);
        second = addChild(context, config, 400);
        layout.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 800, 480);
        // layout already ran Physics.onLayout through PhysicsFrameLayout. This call sees the same
        // size and children that already have bodies, so it adds nothing.
        layout.getPhysics().onLayout(true);
        // Each layout.draw goes through dispatchDraw, which steps the world once before drawing
        // the children.
        canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
    }

    private ImageView addChild(Context context, PhysicsConfig config, int left) {
        ImageView child = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
        params.leftMargin = left;
        params.topMargin = 50;
        child.setLayoutParams(params);
        Physics.setPhysicsConfig(child, config);
        layout.addView(child);
        return child;
    }

    private static Body body(View child) {
        return (Body) child.getTag(R.id.physics_layout_body_tag);
    }

    @Test
    public void bodiesFallAndChildrenFollowWhenTheLayoutDraws() {
        Body a = body(first);
        Body b = body(second);
        assertNotNull(a);
        assertNotNull(b);
        Vec2 aBefore = new Vec2(a.getPosition());
        Vec2 bBefore = new Vec2(b.getPosition());
        float topBefore = first.getY();
        // Ten draws are ten steps of 1/60 s, enough for gravity to move both bodies.
        for (int i = 0; i < 10; i++) {
            layout.draw(canvas);
        }
        // Default gravity points down the screen, so y grows.
        assertTrue(a.getPosition().y > aBefore.y);
        assertTrue(b.getPosition().y > bBefore.y);
        // The view follows its body, because onDraw sets Y from the body's position minus half the
        // height.
        assertTrue(first.getY() > topBefore);
    }

    @Test
    public void destroyingABodyAsTheFragmentDoesRemovesItForGood() {
        World world = layout.getPhysics().getWorld();
        int count = world.getBodyCount();
        Body gone = body(first);
        // The tag is cleared first, so onDraw skips this child and never reads the destroyed body;
        // the bodied set still remembers the child.
        first.setTag(R.id.physics_layout_body_tag, null);
        world.destroyBody(gone);
        assertEquals(count - 1, world.getBodyCount());

        float top = first.getY();
        layout.draw(canvas);
        layout.draw(canvas);
        // Delta 0: a child without a body tag is never moved by onDraw.
        assertEquals(top, first.getY(), 0f);
        // A later layout pass gives the popped child no new body.
        layout.getPhysics().onLayout(true);
        assertNull(body(first));
        assertEquals(count - 1, world.getBodyCount());
    }
}
