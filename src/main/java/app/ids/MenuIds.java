/*
 * Holds one compile-time int constant, 2131558401, copied into every reader.
 */
package app.ids;

public final class MenuIds
{
    public static final int menu_aicut = 2131558401;
}
