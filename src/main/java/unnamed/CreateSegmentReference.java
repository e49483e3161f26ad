/*
 * Function reference to SemaphoreHelpers.createSegment, shared as a single INSTANCE, whose invoke
 * builds a new semaphore segment.
 */
package unnamed;

public final class CreateSegmentReference extends FunctionReference implements
    TwoArgSuspendFunction {
  public static final CreateSegmentReference INSTANCE = new CreateSegmentReference(2,
      SemaphoreHelpers.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync"
      + "/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

  public CreateSegmentReference(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    long longValue = ((Number) obj).longValue();
    int i = SemaphoreHelpers.segmentSize;
    // The arguments are the segment id as a Number and the previous segment, and the new segment
    // receives 0 as its last constructor argument.
    return new SemaphoreSegment(longValue, (SemaphoreSegment) obj2, 0);
  }
}
