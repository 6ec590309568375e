/*
 * Plain holder of an app's name and icon URL string, with getters for serialising lists of them as
 * JSON.
 */
package unnamed;

/**
 * One app entry: its name and the URL of its icon. Exit_Activity stores lists of these as JSON.
 */
public class AppItem {
    public String name;
    public String icon;

    public AppItem(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
