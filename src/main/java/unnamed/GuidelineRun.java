/*
 * Places a guideline in the constraint solver's dependency graph as a single start node tied to
 * its parent's start or end. Orientation 1 works on horizontal runs and ends up in mX; any other
 * value works on vertical runs and mY. A fixed begin or end offset becomes a margin on that node,
 * while a percentage is resolved later in update from the parent's end value. applyToWidget then
 * copies the resolved position to the widget, and the widget's own start and end nodes are wired
 * to follow this start node.
 */
package unnamed;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.analyzer.DependencyNode;
import androidx.constraintlayout.core.widgets.analyzer.WidgetRun;

public final class GuidelineRun extends WidgetRun
{
    /**
     * The widget's own runs are cleared; its position is carried only by this run's start node, as
     * applyToWidget shows.
     */
    public GuidelineRun(final ConstraintWidget constraintWidget) {
        super(constraintWidget);
        constraintWidget.mHorizontalRun.clear();
        constraintWidget.mVerticalRun.clear();
        this.orientation = ((Guideline)constraintWidget).mOrientation;
    }
    
    /**
     * start lists the given node among its dependencies and the node lists start as its target,
     * linking both directions.
     */
    public final void addTarget(final DependencyNode dependencyNode) {
        this.start.mDependencies.add(dependencyNode);
        dependencyNode.mTargets.add(this.start);
    }
    
    /**
     * A value of -1 means unset; begin wins over end, and with neither set the percent path is
     * used. An end offset of 20 becomes a margin of -20 from the parent's end.
     */
    @Override
    public final void apply() {
        final Guideline guideline = (Guideline)this.mWidget;
        final int relativeBegin = guideline.mRelativeBegin;
        int relativeEnd = guideline.mRelativeEnd;
        if (guideline.mOrientation == 1) {
            if (relativeBegin != -1) {
                this.start.mTargets.add(this.mWidget.mParent.mHorizontalRun.start);
                this.mWidget.mParent.mHorizontalRun.start.mDependencies.add(this.start);
                this.start.mMargin = relativeBegin;
            }
            else if (relativeEnd != -1) {
                this.start.mTargets.add(this.mWidget.mParent.mHorizontalRun.end);
                this.mWidget.mParent.mHorizontalRun.end.mDependencies.add(this.start);
                relativeEnd = -relativeEnd;
                this.start.mMargin = relativeEnd;
            }
            else {
                // Flags the node for delegation and targets the parent's end, whose value update
                // later scales by the percent.
                final DependencyNode startNode = this.start;
                startNode.delegateToWidgetRun = true;
                startNode.mTargets.add(this.mWidget.mParent.mHorizontalRun.end);
                this.mWidget.mParent.mHorizontalRun.end.mDependencies.add(this.start);
            }
            this.addTarget(this.mWidget.mHorizontalRun.start);
            this.addTarget(this.mWidget.mHorizontalRun.end);
        }
        else {
            if (relativeBegin != -1) {
                this.start.mTargets.add(this.mWidget.mParent.mVerticalRun.start);
                this.mWidget.mParent.mVerticalRun.start.mDependencies.add(this.start);
                this.start.mMargin = relativeBegin;
            }
            else if (relativeEnd != -1) {
                this.start.mTargets.add(this.mWidget.mParent.mVerticalRun.end);
                this.mWidget.mParent.mVerticalRun.end.mDependencies.add(this.start);
                relativeEnd = -relativeEnd;
                this.start.mMargin = relativeEnd;
            }
            else {
                final DependencyNode startNode2 = this.start;
                startNode2.delegateToWidgetRun = true;
                startNode2.mTargets.add(this.mWidget.mParent.mVerticalRun.end);
                this.mWidget.mParent.mVerticalRun.end.mDependencies.add(this.start);
            }
            this.addTarget(this.mWidget.mVerticalRun.start);
            this.addTarget(this.mWidget.mVerticalRun.end);
        }
    }
    
    @Override
    public final boolean supportsWrapComputation() {
        return false;
    }
    
    /**
     * Only the start node is cleared, as apply wires no other node of this run.
     */
    @Override
    public final void clear() {
        this.start.clear();
    }
    
    /**
     * Acts only once start is ready and not yet resolved. It reads the first target, and each
     * branch of apply adds exactly one parent node there. It rounds target value × percent by
     * adding 0.5 before truncating: a parent end of 300 with percent 0.25 gives 75.5, stored as
     * 75.
     */
    @Override
    public final void update(final Dependency dependency) {
        final DependencyNode startNode = this.start;
        if (!startNode.readyToSolve) {
            return;
        }
        if (startNode.resolved) {
            return;
        }
        final DependencyNode dependencyNode = (DependencyNode)this.start.mTargets.get(0);
        final Guideline guideline = (Guideline)this.mWidget;
        final int n = (int)(dependencyNode.value * guideline.mRelativePercent + 0.5f);
        this.start.resolve(n);
    }
    
    @Override
    public final void applyToWidget() {
        if (((Guideline)this.mWidget).mOrientation == 1) {
            this.mWidget.mX = this.start.value;
        }
        else {
            this.mWidget.mY = this.start.value;
        }
    }
}
