package unnamed;

/**
 * Receives events on a #ItemView.
 */
public interface ItemListener {
    public void onPointerEvent(ItemView textView, int index, int startY, int endY);

    public void onActivated(ItemView textView);

    public void onDeactivated(ItemView textView);
}
