package com.calsadex.physicslayout;

/**
 * How a child view behaves as a body: its shape and its material. Build one with
 * {@link Builder} and attach it with {@link Physics#setPhysicsConfig}.
 */
public class PhysicsConfig {
    public enum ShapeType { RECTANGLE, CIRCLE }

    final ShapeType shapeType;
    final float density;
    final float friction;
    final float restitution;

    private PhysicsConfig(Builder builder) {
        shapeType = builder.shapeType;
        density = builder.density;
        friction = builder.friction;
        restitution = builder.restitution;
    }

    /** Starts from a rectangle of density 1, friction 0.3 and restitution 0.2. */
    public static class Builder {
        private ShapeType shapeType = ShapeType.RECTANGLE;
        private float density = 1f;
        private float friction = 0.3f;
        private float restitution = 0.2f;

        public Builder setShapeType(ShapeType shapeType) {
            this.shapeType = shapeType;
            return this;
        }

        public Builder setDensity(float density) {
            this.density = density;
            return this;
        }

        public Builder setFriction(float friction) {
            this.friction = friction;
            return this;
        }

        public Builder setRestitution(float restitution) {
            this.restitution = restitution;
            return this;
        }

        public PhysicsConfig build() {
            return new PhysicsConfig(this);
        }
    }
}
