/*
 * Index constants for a styleable attribute array; each constant gives the position of one
 * RecyclerView attribute in that array, so attribute values can be read by index.
 */
package android.support.v7.c;

public final class a {

  public static final class a_2 {

    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 1;
    public static final int RecyclerView_reverseLayout = 2;
    public static final int RecyclerView_spanCount = 3;
    public static final int RecyclerView_stackFromEnd = 4;
    public static final int[] RecyclerView = new int[]{16842948, 2130903152, 2130903199, 2130903210, 2130903216};
  }
}
