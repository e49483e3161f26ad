/*
 * Copies a channel state with a new context, capacity and overflow policy, first filling defaults
 * for arguments whose bit is set in mask (1 context, 2 capacity, 4 overflow). When the requested
 * overflow is SUSPEND, the capacities are merged and the existing overflow is kept; when nothing
 * changes, the same instance comes back.
 */
package unnamed;

public interface ChannelWithOptions extends Channel2 {
  static Channel2 copyWithDefaults(ChannelState $this, CoroutineContextBase context, int capacity, BufferOverflow onBufferOverflow, int mask) {
    CoroutineContext requestedContext = context;
    if ((mask & 1) != 0) {
      requestedContext = DefaultContext.INSTANCE;
    }
    if ((mask & 2) != 0) {
      capacity = -3;
    }
    if ((mask & 4) != 0) {
      onBufferOverflow = BufferOverflow.SUSPEND;
    }
    BufferOverflow overflow = $this.overflow;
    int prevCapacity = $this.capacity;
    CoroutineContext newContext = requestedContext.plus($this.context);
    // Merge rules: a previous -3 takes the new capacity, a new -3 or -2 keeps the previous one, a
    // previous -2 keeps the new one, and otherwise both are added.
    if (onBufferOverflow == BufferOverflow.SUSPEND) {
      if (prevCapacity != -3) {
        if (capacity != -3) {
          if (prevCapacity != -2) {
            if (capacity != -2) {
              capacity += prevCapacity;
              // A wrapped sum saturates, so 5 plus Integer.MAX_VALUE goes negative and becomes
              // Integer.MAX_VALUE.
              if (capacity < 0) {
                capacity = Integer.MAX_VALUE;
              }
            } else {
              capacity = prevCapacity;
            }
          }
        } else {
          capacity = prevCapacity;
        }
      }
      onBufferOverflow = overflow;
    }
    // Returning the same instance avoids allocating a copy that equals the original.
    if (Maps.equal(newContext, $this.context) && capacity == prevCapacity && onBufferOverflow == overflow) {
      return $this;
    }
    return new ChannelState($this.buffer, newContext, capacity, onBufferOverflow);
  }
}
