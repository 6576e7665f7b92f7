package unnamed;

/**
 * Receives events on a #ChatCanvas.
 */
public interface ItemListener {
    public void onKeyEvent(ChatCanvas view, int keyCode, int type, int action);

    public void onSelectionChanged(ChatCanvas view);

    public void onFire(ChatCanvas view);
}
