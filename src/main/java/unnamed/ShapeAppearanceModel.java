package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * The Class ShapeAppearanceModel.
 */
public final class ShapeAppearanceModel {

    /** The Constant HALF_SIZE. */
    public static final RelativeCornerSize HALF_SIZE = new RelativeCornerSize(0.5f);
    
    /** The top left corner. */
    public CornerTreatment topLeftCorner;
    
    /** The top right corner. */
    public CornerTreatment topRightCorner;
    
    /** The bottom right corner. */
    public CornerTreatment bottomRightCorner;
    
    /** The bottom left corner. */
    public CornerTreatment bottomLeftCorner;
    
    /** The top left corner size. */
    public CornerSize topLeftCornerSize;
    
    /** The top right corner size. */
    public CornerSize topRightCornerSize;
    
    /** The bottom right corner size. */
    public CornerSize bottomRightCornerSize;
    
    /** The bottom left corner size. */
    public CornerSize bottomLeftCornerSize;
    
    /** The top edge. */
    public EdgeTreatment topEdge;
    
    /** The bottom edge. */
    public EdgeTreatment bottomEdge;
    
    /** The left edge. */
    public EdgeTreatment leftEdge;
    
    /** The right edge. */
    public EdgeTreatment rightEdge;

    /**
     * The Class Builder.
     */
    public static final class Builder {

        /** The top left corner. */
        public CornerTreatment topLeftCorner;
        
        /** The top right corner. */
        public CornerTreatment topRightCorner;
        
        /** The bottom right corner. */
        public CornerTreatment bottomRightCorner;
        
        /** The bottom left corner. */
        public CornerTreatment bottomLeftCorner;
        
        /** The top left corner size. */
        public CornerSize topLeftCornerSize;
        
        /** The top right corner size. */
        public CornerSize topRightCornerSize;
        
        /** The bottom right corner size. */
        public CornerSize bottomRightCornerSize;
        
        /** The bottom left corner size. */
        public CornerSize bottomLeftCornerSize;
        
        /** The top edge. */
        public EdgeTreatment topEdge;
        
        /** The bottom edge. */
        public EdgeTreatment bottomEdge;
        
        /** The left edge. */
        public EdgeTreatment leftEdge;
        
        /** The right edge. */
        public EdgeTreatment rightEdge;

        /**
         * Instantiates a new builder.
         */
        public Builder() {
            // Defaults are rounded corners with size 0 and plain edges on every side.
            topLeftCorner = new RoundedCornerTreatment();
            topRightCorner = new RoundedCornerTreatment();
            bottomRightCorner = new RoundedCornerTreatment();
            bottomLeftCorner = new RoundedCornerTreatment();
            topLeftCornerSize = new AbsoluteCornerSize(0);
            topRightCornerSize = new AbsoluteCornerSize(0);
            bottomRightCornerSize = new AbsoluteCornerSize(0);
            bottomLeftCornerSize = new AbsoluteCornerSize(0);
            topEdge = new EdgeTreatment();
            bottomEdge = new EdgeTreatment();
            leftEdge = new EdgeTreatment();
            rightEdge = new EdgeTreatment();
        }

        /**
         * Instantiates a new builder with the values of a model.
         * 
         * @param builder
         *            the model to copy
         */
        public Builder(ShapeAppearanceModel builder) {
            // The copy shares the model's treatment, size and edge objects rather than cloning
            // them.
            topLeftCorner = builder.topLeftCorner;
            topRightCorner = builder.topRightCorner;
            bottomRightCorner = builder.bottomRightCorner;
            bottomLeftCorner = builder.bottomLeftCorner;
            topLeftCornerSize = builder.topLeftCornerSize;
            topRightCornerSize = builder.topRightCornerSize;
            bottomRightCornerSize = builder.bottomRightCornerSize;
            bottomLeftCornerSize = builder.bottomLeftCornerSize;
            topEdge = builder.topEdge;
            bottomEdge = builder.bottomEdge;
            leftEdge = builder.leftEdge;
            rightEdge = builder.rightEdge;
        }

        /**
         * Returns the size held by a rounded or cut corner treatment.
         * 
         * @param cornerTreatment
         *            the corner treatment
         * @return the size, or -1 for other treatments
         */
        public static float cornerSizeOf(CornerTreatment cornerTreatment) {
            // -1 is the marker for treatments that are neither rounded nor cut. A real size of -1
            // cannot be told apart from it.
            if (cornerTreatment instanceof RoundedCornerTreatment) {
                return ((RoundedCornerTreatment) cornerTreatment).radius;
            }
            if (cornerTreatment instanceof CutCornerTreatment) {
                return ((CutCornerTreatment) cornerTreatment).size;
            }
            return -1f;
        }

        /**
         * Builds the model.
         * 
         * @return the shape appearance model
         */
        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }
    }

    /**
     * Instantiates a new shape appearance model.
     */
    public ShapeAppearanceModel() {
        topLeftCorner = new RoundedCornerTreatment();
        topRightCorner = new RoundedCornerTreatment();
        bottomRightCorner = new RoundedCornerTreatment();
        bottomLeftCorner = new RoundedCornerTreatment();
        topLeftCornerSize = new AbsoluteCornerSize(0);
        topRightCornerSize = new AbsoluteCornerSize(0);
        bottomRightCornerSize = new AbsoluteCornerSize(0);
        bottomLeftCornerSize = new AbsoluteCornerSize(0);
        topEdge = new EdgeTreatment();
        bottomEdge = new EdgeTreatment();
        leftEdge = new EdgeTreatment();
        rightEdge = new EdgeTreatment();
    }

    /**
     * Instantiates a new shape appearance mode.
     * 
     * @param builder
     *            the builder
     */
    public ShapeAppearanceModel(Builder builder) {
        // The model keeps the builder's objects, so later changes to those objects are seen by
        // both.
        topLeftCorner = builder.topLeftCorner;
        topRightCorner = builder.topRightCorner;
        bottomRightCorner = builder.bottomRightCorner;
        bottomLeftCorner = builder.bottomLeftCorner;
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
        topEdge = builder.topEdge;
        bottomEdge = builder.bottomEdge;
        leftEdge = builder.leftEdge;
        rightEdge = builder.rightEdge;
    }

    /**
     * Creates the from attributes.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyleAttr
     *            the def style attr
     * @param defStyleRes
     *            the def style res
     * @return the builder
     */
    public static Builder createFromAttributes(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return createFromAttributes(context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(0));
    }

    /**
     * Creates the from attributes.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyleAttr
     *            the def style attr
     * @param defStyleRes
     *            the def style res
     * @param defaultCornerSize
     *            the default corner size
     * @return the builder
     */
    public static Builder createFromAttributes(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            CornerSize defaultCornerSize) {
        TypedArray a =
                context.obtainStyledAttributes(attrs, MaterialStyleable.SHAPE_APPEARANCE_MODEL, defStyleAttr, defStyleRes);

        // Indexes 0 and 1 follow the order of MaterialStyleable.SHAPE_APPEARANCE_MODEL. A value of
        // 0 means the attribute is unset.
        int shapeAppearanceResId = a.getResourceId(0, 0);
        int shapeAppearanceOverlayResId =
                a.getResourceId(1, 0);
        
        // Both ids are read before recycling, because the array must not be used afterwards.
        a.recycle();
        
        return createFromStyle(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
    }

    /**
     * Creates the from style.
     * 
     * @param context
     *            the context
     * @param shapeAppearanceResId
     *            the shape appearance res id
     * @param shapeAppearanceOverlayResId
     *            the shape appearance overlay res id
     * @return the builder
     */
    public static Builder createFromStyle(
            Context context, 
        				int shapeAppearanceResId, 
        				int shapeAppearanceOverlayResId, 
        				CornerSize defaultCornerSize) {
        // The overlay theme wraps the base one, so its values win where both define the same
        // attribute.
        Context cc = new ContextThemeWrapper(context, shapeAppearanceResId);
        // Id 0 means there is no overlay.
        if (shapeAppearanceOverlayResId != 0) {
        	cc = new ContextThemeWrapper(cc, shapeAppearanceOverlayResId);
        }
        
        TypedArray a = cc.obtainStyledAttributes(MaterialStyleable.SHAPE_APPEARANCE_STYLE);
        
        try {
            // Index 0 is the shared corner family. Each corner's own family overrides it and falls
            // back to it when unset. Indexes 1 to 4 follow the styleable order, not the corner
            // order, so keep them in sync with the array.
            int cornerFamily = a.getInt(0, 0);
            int cornerFamilyTopLeft = a.getInt(3, cornerFamily);
            int cornerFamilyTopRight = a.getInt(4, cornerFamily);
            int cornerFamilyBottomRight = a.getInt(2, cornerFamily);
            int cornerFamilyBottomLeft = a.getInt(1, cornerFamily);
            // Size fallback chain: per-corner size, then the shared size at index 5, then
            // defaultCornerSize.
            CornerSize cornerSize = getCornerSize(a, 5, defaultCornerSize);
            CornerSize cornerSizeTopLeft = getCornerSize(a, 8, cornerSize);
            CornerSize cornerSizeTopRight = getCornerSize(a, 9, cornerSize);
            CornerSize cornerSizeBottomRight =
                    getCornerSize(a, 7, cornerSize);
            CornerSize cornerSizeBottomLeft =
                    getCornerSize(a, 6, cornerSize);
            Builder builder = new Builder();

            // each corner takes the size of its treatment first, then the size from the style
            builder.topLeftCorner = CornerTreatmentFactory.create(cornerFamilyTopLeft);
            float topLeftSize = Builder.cornerSizeOf(builder.topLeftCorner);
            if (topLeftSize != -1f) {
                builder.topLeftCornerSize = new AbsoluteCornerSize(topLeftSize);
            }
            builder.topLeftCornerSize = cornerSizeTopLeft;

            builder.topRightCorner = CornerTreatmentFactory.create(cornerFamilyTopRight);
            float topRightSize = Builder.cornerSizeOf(builder.topRightCorner);
            if (topRightSize != -1f) {
                builder.topRightCornerSize = new AbsoluteCornerSize(topRightSize);
            }
            builder.topRightCornerSize = cornerSizeTopRight;

            builder.bottomRightCorner = CornerTreatmentFactory.create(cornerFamilyBottomRight);
            float bottomRightSize = Builder.cornerSizeOf(builder.bottomRightCorner);
            if (bottomRightSize != -1f) {
                builder.bottomRightCornerSize = new AbsoluteCornerSize(bottomRightSize);
            }
            builder.bottomRightCornerSize = cornerSizeBottomRight;

            builder.bottomLeftCorner = CornerTreatmentFactory.create(cornerFamilyBottomLeft);
            float bottomLeftSize = Builder.cornerSizeOf(builder.bottomLeftCorner);
            if (bottomLeftSize != -1f) {
                builder.bottomLeftCornerSize = new AbsoluteCornerSize(bottomLeftSize);
            }
            builder.bottomLeftCornerSize = cornerSizeBottomLeft;
            
            return builder;
        } finally {
            // The array is recycled even if creating a treatment throws.
            a.recycle();
        }
    }

    /**
     * Gets the corner size.
     * 
     * @param array
     *            the array
     * @param index
     *            the index
     * @param defaultSize
     *            the default size
     * @return the corner size
     */
    public static CornerSize getCornerSize(TypedArray array, int index, CornerSize defaultSize) {
        // peekValue returns null for an unset index. Types other than dimension and fraction, such
        // as plain integers, fall back to the default.
        TypedValue value = array.peekValue(index);
        if (value == null) {
            return defaultSize;
        } else if (value.type == TypedValue.TYPE_DIMENSION) {
            // Converted to whole pixels, for example 8dp at density 2.0 gives 16 px.
            return new AbsoluteCornerSize(
                    TypedValue.complexToDimensionPixelSize(value.data, array.getResources().getDisplayMetrics()));
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // With base and parent base both 1, "50%" and "50%p" both give 0.5.
            return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
        } else {
            return defaultSize;
        }
    }

    /**
     * Checks if is round rect.
     * 
     * @param bounds
     *            the bounds
     * @return true, if is round rect
     */
    public boolean isRoundRect(RectF bounds) {
        // The exact class must match, so any subclass of EdgeTreatment counts as a custom edge.
        boolean hasSameEdges =
                rightEdge.getClass().equals(EdgeTreatment.class)
                        && bottomEdge.getClass().equals(EdgeTreatment.class)
                        && topEdge.getClass().equals(EdgeTreatment.class)
                        && leftEdge.getClass().equals(EdgeTreatment.class);
        float topLeftCornerResolvedSize = topLeftCornerSize.getCornerSize(bounds);
        // Sizes are resolved against the bounds, so relative and absolute sizes are compared as
        // floats with exact equality.
        boolean hasSameCornerSizes =
                topRightCornerSize.getCornerSize(bounds) == topLeftCornerResolvedSize
                        && bottomLeftCornerSize.getCornerSize(bounds) == topLeftCornerResolvedSize
                        && bottomRightCornerSize.getCornerSize(bounds) == topLeftCornerResolvedSize;
        
        // instanceof also accepts subclasses of RoundedCornerTreatment.
        boolean hasSameCornerTreatments =
        				topRightCorner instanceof RoundedCornerTreatment
        				&& topLeftCorner instanceof RoundedCornerTreatment
                && bottomRightCorner instanceof RoundedCornerTreatment
                && bottomLeftCorner instanceof RoundedCornerTreatment;
        
        return hasSameEdges && hasSameCornerSizes && hasSameCornerTreatments;
    }

    /**
     * Returns a new ShapeAppearanceModel with the corner sizes are set as the given size.
     * 
     * @param cornerSize
     *            the corner size
     * @return the shape appearance model
     */
    public ShapeAppearanceModel withCornerSize(float cornerSize) {
        // Only the sizes are replaced. Treatments and edges stay shared with this model.
        Builder builder = new Builder(this);
        builder.topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
        builder.topRightCornerSize = new AbsoluteCornerSize(cornerSize);
        builder.bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
        builder.bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
        return new ShapeAppearanceModel(builder);
    }
}
