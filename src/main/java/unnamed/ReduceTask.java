/*
 * Runs a parallel reduction as a fork-join task. Each leaf feeds its slice of the input through
 * the pipeline into a fresh sink made by the reduce op. On completion, a parent combines its left
 * child's sink with its right child's sink and keeps the left sink as its own result. Results
 * therefore merge in left-to-right order up the tree.
 */
package unnamed;

public final class ReduceTask<P_IN, P_OUT, R, S extends AccumulatingSink<P_OUT, R, S>> extends AbstractTask {
    public final ReduceOp helper;
    @Override
    public final void onCompletion(CountedCompleter caller) {
        AbstractTask leftTask = this.leftChild;
        // A leaf has no children and keeps the sink returned by doLeaf.
        if (!(leftTask == null)) {
            AccumulatingSink result = (AccumulatingSink) ((ReduceTask) leftTask).localResult;
            // The right result is folded into the left sink, which keeps encounter order.
            result.combine((AccumulatingSink) ((ReduceTask) this.rightChild).localResult);
            this.localResult = result;
        }
        super.onCompletion(caller);
    }

    public ReduceTask(ReduceTask<P_IN, P_OUT, R, S> reduceTask, Spliterator<P_IN> spliterator) {
        super(reduceTask, spliterator);
        // A child reuses its parent's reduce op, so every leaf makes sinks the same way.
        this.helper = reduceTask.helper;
    }

    @Override
    public final Object doLeaf() {
        java8.util.stream.i<P_OUT> pipeline = this.pipelineHelper;
        AccumulatingSink sink = this.helper.makeSink();
        pipeline.c(this.spliterator, sink);
        return sink;
    }

    @Override
    public final AbstractTask makeChild(Spliterator spliterator) {
        return new ReduceTask<>(this, spliterator);
    }

    public ReduceTask(ReduceOp helper, java8.util.stream.a pipeline, Spliterator spliterator) {
        super(pipeline, spliterator);
        this.helper = helper;
    }
}
