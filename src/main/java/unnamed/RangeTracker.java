package unnamed;

public final class RangeTracker {
    public RangeListener delegate;
    public RangeLevel minimum;

    /**
     * The listener sees the lower of the old minimum and the event's level. Afterwards, minimum is
     * set to the event's level even if that is higher.
     */
    public final void dispatch(RangeSource context, RangeEvent range) {
        RangeLevel rangeLower = range.level();
        
        RangeLevel currentMin = this.minimum;
        currentMin.getClass();
        
        // Update minimum to min(current, range level) while the listener runs
        this.minimum = rangeLower.compareTo(currentMin) < 0 ? rangeLower : currentMin;
        
        this.delegate.onEvent(context, range);
        
        // Then take the range's own level
        this.minimum = rangeLower;
    }
}
