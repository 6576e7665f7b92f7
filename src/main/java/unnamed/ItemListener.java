package unnamed;

/**
 * Receives events on a #ChatCanvas.
 */
public interface ItemListener {
    public void onPointerEvent(ChatCanvas textView, int index, int startY, int endY);

    public void onActivated(ChatCanvas textView);

    public void onDeactivated(ChatCanvas textView);
}
