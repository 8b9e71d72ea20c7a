/*
 * Collects elements into one mutable result held in the inherited state field: begin makes a fresh
 * result from the supplier, accept folds each element in, and combine merges another sink's result
 * into this one.
 */
package unnamed;

public final class ReducingAccumulatorSink extends Box implements AccumulatingSink {
   public final Supplier supplier;
   public final BiConsumer accumulator;
   public final BiConsumer combiner;

   public ReducingAccumulatorSink(Supplier init, BiConsumer reducer, BiConsumer combiner) {
      this.supplier = init;
      this.accumulator = reducer;
      this.combiner = combiner;
   }

   @Override
   public final void begin(long size) {
      this.state = this.supplier.get();
   }

   @Override
   public final void accept(Object i) {
      this.accumulator.accept(this.state, i);
   }

   @Override
   public final void combine(AccumulatingSink l) {
      // Throws ClassCastException unless the other sink is a ReducingAccumulatorSink; the other
      // result is merged in place into this one.
      ReducingAccumulatorSink taskSink = (ReducingAccumulatorSink)l;
      this.combiner.accept(this.state, taskSink.state);
   }

   @Override
   public final boolean cancellationRequested() {
      return false;
   }

   @Override
   public final void end() {}
}
