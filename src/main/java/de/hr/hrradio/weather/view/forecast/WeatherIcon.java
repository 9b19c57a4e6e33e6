/*
 * Custom view that shows one forecast icon as an image plus a German text description. Each
 * constructor fills a code-to-text table for codes 1 to 42 and then looks up the two child views.
 * bindData takes an Icon and uses its type twice: the raw string selects a drawable by resource
 * name, and the parsed integer selects the text. The layout comes from getLayoutRessource. A
 * failed drawable lookup clears the image, and an unparsable type leaves the previous text in
 * place; both are only logged.
 */
package de.hr.hrradio.weather.view.forecast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.hrradio.R;
import de.hr.hrradio.weather.model.Icon;

import java.util.HashMap;
import java.util.Map;

public class WeatherIcon extends LayoutRessourceView {

    /**
     * Image child found by id in initLayout; bindData replaces its drawable on every call.
     */
    private ImageView weatherIcon;
    /**
     * Text child found by id in initLayout; it shows the description looked up from the table.
     */
    private TextView weatherIconDescription;
    /**
     * Per-instance table from numeric icon type to description. All three constructors fill it
     * with the same 42 entries, so codes 1 through 42 always have a text and any other code gets
     * null.
     */
    private Map<Integer, String> iconDescriptionMapping = new HashMap<>();

    /**
     * Constructor for creating the view from code. It fills the table before initLayout, so every
     * entry exists before bindData can run.
     */
    public WeatherIcon(Context context) {
        super(context);
        // Several texts repeat under other codes, for example 2 and 22 both map to "leicht
        // bewölkt", so one description can belong to two different drawables.
        iconDescriptionMapping.put(1, "sonnig");
        iconDescriptionMapping.put(2, "leicht bewölkt");
        iconDescriptionMapping.put(3, "wolkig");
        iconDescriptionMapping.put(4, "teils sonnig, teils neblig");
        iconDescriptionMapping.put(5, "teils wolkig, teils neblig trüb");
        iconDescriptionMapping.put(6, "wechselnd wolkig mit Schauern");
        iconDescriptionMapping.put(7, "wechselnd wolkig mit starken Schauern");
        iconDescriptionMapping.put(8, "wechselnd wolkig mit Schauern und Gewittern");
        iconDescriptionMapping.put(9, "wechselnd wolkig mit Regen und Gewitter");
        iconDescriptionMapping.put(10, "wechselnd wolkig mit Schnee-Regenschauern");
        iconDescriptionMapping.put(11, "wechselnd wolkig mit starken Schnee-Regenschauern");
        iconDescriptionMapping.put(12, "wechselnd wolkig mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(13, "wechselnd wolkig mit Schneeschauern");
        iconDescriptionMapping.put(14, "wechselnd wolkig mit starken Schneeschauern");
        iconDescriptionMapping.put(15, "wechselnd wolkig mit Schneeschauern und Gewitter");
        iconDescriptionMapping.put(16, "bedeckt");
        iconDescriptionMapping.put(17, "bedeckt oder neblig trüb");
        iconDescriptionMapping.put(18, "neblig");
        iconDescriptionMapping.put(19, "leichter Regen");
        iconDescriptionMapping.put(20, "Regen");
        iconDescriptionMapping.put(21, "klar");
        iconDescriptionMapping.put(22, "leicht bewölkt");
        iconDescriptionMapping.put(23, "wolkig");
        iconDescriptionMapping.put(24, "teils klar, teils neblig");
        iconDescriptionMapping.put(25, "teils wolkig, teils neblig trüb");
        iconDescriptionMapping.put(26, "wechselnd wolkig mit Schauern");
        iconDescriptionMapping.put(27, "wechselnd wolkig mit starken Regenschauern");
        iconDescriptionMapping.put(28, "wechselnd wolkig mit Schauern und Gewitter");
        iconDescriptionMapping.put(29, "wechselnd wolkig mit Regen und Gewitter");
        iconDescriptionMapping.put(30, "wechselnd wolkig mit Schnee-Regenschauern");
        iconDescriptionMapping.put(31, "wechselnd wolkig mit starken Schnee-Regenschauern");
        iconDescriptionMapping.put(32, "wechselnd wolkig mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(33, "wechselnd wolkig mit Schneeschauern");
        iconDescriptionMapping.put(34, "wechselnd wolkig mit starken Schneeschauern");
        iconDescriptionMapping.put(35, "wechselnd wolkig mit Schneeschauern und Gewitter");
        iconDescriptionMapping.put(36, "Regen mit Gewitter");
        iconDescriptionMapping.put(37, "leichter Schneeregen");
        iconDescriptionMapping.put(38, "Schneeregen");
        iconDescriptionMapping.put(39, "bedeckt mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(40, "leichter Schneefall");
        iconDescriptionMapping.put(41, "Schneefall");
        iconDescriptionMapping.put(42, "bedeckt mit Schneefall und Gewitter");
        // Binds the child-view fields that bindData uses; without this call both fields stay null.
        initLayout();
    }

    /**
     * Constructor used when inflating from XML with attributes. It fills the same 42 entries as
     * the others, so any change to a description has to be made in all three constructors.
     */
    public WeatherIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconDescriptionMapping.put(1, "sonnig");
        iconDescriptionMapping.put(2, "leicht bewölkt");
        iconDescriptionMapping.put(3, "wolkig");
        iconDescriptionMapping.put(4, "teils sonnig, teils neblig");
        iconDescriptionMapping.put(5, "teils wolkig, teils neblig trüb");
        iconDescriptionMapping.put(6, "wechselnd wolkig mit Schauern");
        iconDescriptionMapping.put(7, "wechselnd wolkig mit starken Schauern");
        iconDescriptionMapping.put(8, "wechselnd wolkig mit Schauern und Gewittern");
        iconDescriptionMapping.put(9, "wechselnd wolkig mit Regen und Gewitter");
        iconDescriptionMapping.put(10, "wechselnd wolkig mit Schnee-Regenschauern");
        iconDescriptionMapping.put(11, "wechselnd wolkig mit starken Schnee-Regenschauern");
        iconDescriptionMapping.put(12, "wechselnd wolkig mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(13, "wechselnd wolkig mit Schneeschauern");
        iconDescriptionMapping.put(14, "wechselnd wolkig mit starken Schneeschauern");
        iconDescriptionMapping.put(15, "wechselnd wolkig mit Schneeschauern und Gewitter");
        iconDescriptionMapping.put(16, "bedeckt");
        iconDescriptionMapping.put(17, "bedeckt oder neblig trüb");
        iconDescriptionMapping.put(18, "neblig");
        iconDescriptionMapping.put(19, "leichter Regen");
        iconDescriptionMapping.put(20, "Regen");
        iconDescriptionMapping.put(21, "klar");
        iconDescriptionMapping.put(22, "leicht bewölkt");
        iconDescriptionMapping.put(23, "wolkig");
        iconDescriptionMapping.put(24, "teils klar, teils neblig");
        iconDescriptionMapping.put(25, "teils wolkig, teils neblig trüb");
        iconDescriptionMapping.put(26, "wechselnd wolkig mit Schauern");
        iconDescriptionMapping.put(27, "wechselnd wolkig mit starken Regenschauern");
        iconDescriptionMapping.put(28, "wechselnd wolkig mit Schauern und Gewitter");
        iconDescriptionMapping.put(29, "wechselnd wolkig mit Regen und Gewitter");
        iconDescriptionMapping.put(30, "wechselnd wolkig mit Schnee-Regenschauern");
        iconDescriptionMapping.put(31, "wechselnd wolkig mit starken Schnee-Regenschauern");
        iconDescriptionMapping.put(32, "wechselnd wolkig mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(33, "wechselnd wolkig mit Schneeschauern");
        iconDescriptionMapping.put(34, "wechselnd wolkig mit starken Schneeschauern");
        iconDescriptionMapping.put(35, "wechselnd wolkig mit Schneeschauern und Gewitter");
        iconDescriptionMapping.put(36, "Regen mit Gewitter");
        iconDescriptionMapping.put(37, "leichter Schneeregen");
        iconDescriptionMapping.put(38, "Schneeregen");
        iconDescriptionMapping.put(39, "bedeckt mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(40, "leichter Schneefall");
        iconDescriptionMapping.put(41, "Schneefall");
        iconDescriptionMapping.put(42, "bedeckt mit Schneefall und Gewitter");
        initLayout();
    }

    /**
     * Constructor with a default style attribute. Its table and initLayout call match the other
     * two constructors.
     */
    public WeatherIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iconDescriptionMapping.put(1, "sonnig");
        iconDescriptionMapping.put(2, "leicht bewölkt");
        iconDescriptionMapping.put(3, "wolkig");
        iconDescriptionMapping.put(4, "teils sonnig, teils neblig");
        iconDescriptionMapping.put(5, "teils wolkig, teils neblig trüb");
        iconDescriptionMapping.put(6, "wechselnd wolkig mit Schauern");
        iconDescriptionMapping.put(7, "wechselnd wolkig mit starken Schauern");
        iconDescriptionMapping.put(8, "wechselnd wolkig mit Schauern und Gewittern");
        iconDescriptionMapping.put(9, "wechselnd wolkig mit Regen und Gewitter");
        iconDescriptionMapping.put(10, "wechselnd wolkig mit Schnee-Regenschauern");
        iconDescriptionMapping.put(11, "wechselnd wolkig mit starken Schnee-Regenschauern");
        iconDescriptionMapping.put(12, "wechselnd wolkig mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(13, "wechselnd wolkig mit Schneeschauern");
        iconDescriptionMapping.put(14, "wechselnd wolkig mit starken Schneeschauern");
        iconDescriptionMapping.put(15, "wechselnd wolkig mit Schneeschauern und Gewitter");
        iconDescriptionMapping.put(16, "bedeckt");
        iconDescriptionMapping.put(17, "bedeckt oder neblig trüb");
        iconDescriptionMapping.put(18, "neblig");
        iconDescriptionMapping.put(19, "leichter Regen");
        iconDescriptionMapping.put(20, "Regen");
        iconDescriptionMapping.put(21, "klar");
        iconDescriptionMapping.put(22, "leicht bewölkt");
        iconDescriptionMapping.put(23, "wolkig");
        iconDescriptionMapping.put(24, "teils klar, teils neblig");
        iconDescriptionMapping.put(25, "teils wolkig, teils neblig trüb");
        iconDescriptionMapping.put(26, "wechselnd wolkig mit Schauern");
        iconDescriptionMapping.put(27, "wechselnd wolkig mit starken Regenschauern");
        iconDescriptionMapping.put(28, "wechselnd wolkig mit Schauern und Gewitter");
        iconDescriptionMapping.put(29, "wechselnd wolkig mit Regen und Gewitter");
        iconDescriptionMapping.put(30, "wechselnd wolkig mit Schnee-Regenschauern");
        iconDescriptionMapping.put(31, "wechselnd wolkig mit starken Schnee-Regenschauern");
        iconDescriptionMapping.put(32, "wechselnd wolkig mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(33, "wechselnd wolkig mit Schneeschauern");
        iconDescriptionMapping.put(34, "wechselnd wolkig mit starken Schneeschauern");
        iconDescriptionMapping.put(35, "wechselnd wolkig mit Schneeschauern und Gewitter");
        iconDescriptionMapping.put(36, "Regen mit Gewitter");
        iconDescriptionMapping.put(37, "leichter Schneeregen");
        iconDescriptionMapping.put(38, "Schneeregen");
        iconDescriptionMapping.put(39, "bedeckt mit Schneeregen und Gewitter");
        iconDescriptionMapping.put(40, "leichter Schneefall");
        iconDescriptionMapping.put(41, "Schneefall");
        iconDescriptionMapping.put(42, "bedeckt mit Schneefall und Gewitter");
        // Same binding step as in the other constructors, run after the table is filled.
        initLayout();
    }

    /**
     * Looks up the two children by their ids from view_weather_icon. If either id is absent,
     * findViewById returns null and bindData fails on that field.
     */
    private void initLayout() {
        this.weatherIcon = findViewById(R.id.weatherIcon);
        this.weatherIconDescription = findViewById(R.id.weatherIconDescription);
    }

    /**
     * Sets the image first and the text second. An error in the text step cannot undo the image,
     * and a missing drawable does not stop the text.
     */
    public void bindData(Icon icon) {
        this.weatherIcon.setImageDrawable(getDrawableIcon(icon));

        try {
            // Parses the type string; for example "3" gives 3 and the text "wolkig". A value such
            // as "x" throws NumberFormatException, which the catch below logs, so the text from
            // the previous binding stays.
            int type = Integer.parseInt(icon.getType());
            // A code outside 1 to 42 gives null here, and null is then passed to setText.
            String title = iconDescriptionMapping.get(type);
            this.weatherIconDescription.setText(title);
        } catch (Exception e) {
            Log.e("WeatherIcon", "Fehler beim Mapping (Type zu Beschreibung)", e);
        }
    }

    /**
     * Layout resource for LayoutRessourceView; it must contain views with the ids weatherIcon and
     * weatherIconDescription for initLayout to find them.
     */
    @Override
    protected int getLayoutRessource() {
        return R.layout.view_weather_icon;
    }

    private Drawable getDrawableIcon(Icon icon) {
        // Builds the resource name from the unparsed type string, so type "3" looks up drawable
        // weater_icon_3. Type "03" would look up weater_icon_03 while its text still comes from
        // code 3. getIdentifier returns 0 when no drawable has that name.
        int identifier = getResources().getIdentifier("weater_icon_" + icon.getType(), "drawable", getContext().getApplicationInfo().packageName);
        try {
            // With identifier 0, or with a resource that cannot be loaded, this throws. The catch
            // logs the error and the method returns null, which clears the image in bindData.
            return ResourcesCompat.getDrawable(getResources(), identifier, null);
        } catch (Exception e) {
            Log.e(WeatherIcon.class.getName(), "Wetter-Icon konnte nicht geladen werden", e);
        }
        return null;
    }
}
