// A stand-in for the outside download engine: the small replacement this project builds with (see DESIGN.md).
package download;

public final class DefaultsHolder {

    public static final Defaults instance = new Defaults();
}
