/*
 * Opens the "catering" form section and checks what the commerce form factory built for it. The
 * test collects every GBFieldCommon under the section container, depth first. Each field's class
 * must belong to the commerce GBMatField family, and the field types must come in the settings'
 * order. It then checks that some labels and values are on screen, and that the number field turns
 * "12,5" into its JSON member.
 */
package bpm.sushibox.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.ShopTestSupport;

import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.forms.fields.GBFieldCommon;
import com.obvizo.v2.data.SettingsConstants.FormsFieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A form section of the settings asset: the commerce module's form factory builds one field of
 * each type it makes, in the settings' order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class FormSectionTest {

    @Test
    public void theFormSectionShowsEachFieldTypeOfItsSettings() {
        ShopTestSupport.freshServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class).putExtra("sectionId", "catering");
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        // Lets the section build its fields before the view tree is walked.
        ShopTestSupport.idle();

        List<GBFieldCommon> fields = new ArrayList<>();
        // The depth-first walk gives the fields in layout order, which is what the type list below
        // compares.
        collectFields(home.findViewById(bpm.sushibox.R.id.root_section_container), fields);
        List<FormsFieldType> types = new ArrayList<>();
        for (GBFieldCommon field : fields) {
            // Every type has its own commerce field: none falls back to the empty one.
            assertTrue(field.getClass().getName(), field.getClass().getName().startsWith("com.obvizo.v2.commerce.core.forms.fields.GBMatField"));
            types.add(field.getFormsFieldType());
        }
        assertEquals(Arrays.asList(FormsFieldType.SECTIONBREAK, FormsFieldType.NAME, FormsFieldType.MAIL, FormsFieldType.PHONE,
                FormsFieldType.WEBSITE, FormsFieldType.NUMBER, FormsFieldType.SINGLE_LINE, FormsFieldType.PARAGRAPH,
                FormsFieldType.RADIO, FormsFieldType.CHECKBOXES, FormsFieldType.DROPDOWN, FormsFieldType.DATE, FormsFieldType.TIME,
                FormsFieldType.PRICE, FormsFieldType.ADDRESS, FormsFieldType.FILES), types);

        List<String> texts = ShopTestSupport.screenTexts(home);
        for (String text : new String[]{"Your event", "Chef on site", "Wasabi", "19:30", "USD", "Zip code", "United States", "Your menu (file)"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // A text field takes what is typed and gives it as its member of the form's data.
        GBMatFieldBasic guests = (GBMatFieldBasic) fields.get(5);
        guests.getBasicEditText().setText("12,5");
        // The comma decimal "12,5" is given as "12.5" under the field's key "guests".
        assertEquals("\"guests\":\"12.5\"", guests.getFieldData());
    }

    /**
     * A field is collected without walking its children, so views inside a field are never counted
     * as fields of their own.
     */
    private static void collectFields(View view, List<GBFieldCommon> fields) {
        if (view instanceof GBFieldCommon) {
            fields.add((GBFieldCommon) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFields(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }
}
