/*
 * Walks the user through a list of form pages one page at a time, then queues the answers for
 * submission. loadedForms receives the pages, may put a date page first, and shows page 0. Each
 * press of the toolbar progress item goes through submit and nextForm, which advance curForm,
 * relabel the item, may show a summary, and finally return true so doSubmit runs; the up arrow
 * goes through prevForm. renderForm puts a page's FormItems in a FormAdapter and opens an editor
 * by item type on tap; editors write into the FormItem and refresh the adapter, which recomputes
 * side-effect rows.
 */
package com.ralriza.ClinicalSkills.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralriza.ClinicalSkills.R;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItem;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormItemType;
import com.ralriza.ClinicalSkills.backEnd.Objects.FormPage;
import com.ralriza.ClinicalSkills.backEnd.Objects.LastShift;
import com.ralriza.ClinicalSkills.backEnd.Objects.Pages;
import com.ralriza.ClinicalSkills.backEnd.Objects.Shift;
import com.ralriza.ClinicalSkills.dialogues.DatePickerFrag;
import com.ralriza.ClinicalSkills.dialogues.GenericCallback;
import com.ralriza.ClinicalSkills.dialogues.TimePickerFrag;
import com.ralriza.ClinicalSkills.stat.AppState;
import com.ralriza.ClinicalSkills.stat.Helpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class Form extends AppCompatActivity {

    /**
     * Adapter for the page on screen; it is replaced by each renderForm call and is used by the
     * editor dialogs to refresh rows.
     */
    protected FormAdapter dataAdapter;
    /**
     * Gives the anonymous listeners a handle on the activity, since inside them this means the
     * listener.
     */
    protected final Form formActivity = this;
    /**
     * Set by loadedForms; nextForm, prevForm, renderSummary and doSubmit all read it.
     */
    private Pages forms;
    /**
     * Selects what doSubmit does. "Settings" is flagged to the queue, "Default" goes home and
     * shares, and "shift" (any case) also stores a LastShift; any other value just goes home.
     */
    protected String formType = "";
    /**
     * When true, loadedForms puts a date page first unless the first page is already titled Date
     * and Time.
     */
    protected boolean dated = false;
    /**
     * Index of the page shown. It starts at -1 so the first nextForm call lands on page 0, and it
     * equals the page count while the summary is shown.
     */
    private int curForm = -1;
    /**
     * When true, the press after the last page shows a summary instead of submitting; it is
     * cleared once the summary appears, so the following press submits.
     */
    protected boolean shouldSummarise = false;

    /**
     * Only sets up the layout and toolbar; nothing is shown until loadedForms supplies pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The progress item moves forward and may submit; the up arrow steps back a page, or closes
     * the screen from the first page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.formProgress:
                submit();
                return true;
            case android.R.id.home:
                prevForm();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_form, menu);
        return true;
    }

    /**
     * Updates the current form, and render it.
     */
    protected boolean nextForm(){
        // Returns true only when the user has moved past the last page with no summary pending.
        // Trace with 3 pages and shouldSummarise true: -1 becomes 0 and page 0 shows; at 2 the
        // item reads Summary; the next press makes 3, shows the summary and returns false; the
        // press after makes 4, steps back to 3 and returns true.
        curForm += 1;
        // On the last page the item is relabelled Summary or Submit; the null check skips
        // relabelling when the action view is not found.
        if(curForm == forms.getPages().size()-1){
            // If it's the last form, change button to submit.
            ActionMenuItemView formProgress = findViewById(R.id.formProgress);
            if(formProgress != null){
                if(shouldSummarise) {
                    formProgress.setTitle("Summary");
                }else {
                    formProgress.setTitle("Submit");
                }
            }
        } else if(curForm >= forms.getPages().size()){
            // The very last button press, must be for the summary
            if(shouldSummarise){
                // Past the end with a summary pending: curForm stays at the page count while the
                // summary shows, the item becomes Submit and the flag is cleared.
                ActionMenuItemView formProgress = findViewById(R.id.formProgress);
                if(formProgress != null) {
                    formProgress.setTitle("Submit");
                }
                shouldSummarise = false;
                renderSummary();
                return false;
            } else {
                // Past the end with nothing pending: the increment is undone and true tells submit
                // to send.
                curForm -= 1;
                return true;
            }
        }
        // Normal step: the page title goes into the action bar and the page's items are rendered.
        FormPage formPage = getCurrentForm();
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(formPage.getTitle());
        }
        renderForm(formPage);
        return false;
    }

    /**
     * Goes back one page, or finishes from the first page. Going back from the summary lands on
     * the last page with the item still reading Submit, and since shouldSummarise is already
     * false, the next press submits without a second summary.
     */
    protected void prevForm(){
        if(curForm == 0 || forms.getPages() == null){
            finish();
            return;
        }
        curForm -= 1;
        // If it's not the last form, change button to next.
        if(curForm != forms.getPages().size()-1) {
            // Any page before the last relabels the progress item Next, replacing Summary or
            // Submit.
            ActionMenuItemView formProgress = findViewById(R.id.formProgress);
            if(formProgress != null){
                formProgress.setTitle("Next");
            }
        }
        FormPage f = getCurrentForm();
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(f.getTitle());
        }
        renderForm(f);
    }

    /**
     * Entry point for the progress item: doSubmit runs only when nextForm reports the user is past
     * the end.
     */
    public void submit(){
        boolean doSubmit = nextForm();
        if(doSubmit){
            doSubmit();
        }
    }

    protected void doSubmit(){
        // Submit all the data.
        List<FormPage> completedForms = forms.getPages();
        // Every page is queued, including a prepended date page, and the third argument is true
        // only for the Settings type; the queue is then flushed at once with this activity as
        // context.
        Helpers.queueFormForSubmission(completedForms, formType, formType.equals("Settings"));
        Helpers.flushFormQueue(this);
        // "Default" is compared case-sensitively, while "shift" below ignores case.
        if(formType.equals("Default")){
            Helpers.goHomeAndShare(getApplicationContext());
        }else {
            // Shift values come from the first page only, matched by identifier ignoring case. A
            // missing item keeps its default: empty type and length, no locations, and today's
            // date formatted by Helpers. If an identifier appears twice, the later item wins.
            if(formType.equalsIgnoreCase("shift")){
                Shift shift;
                FormPage shiftPage = forms.getPages().get(0);
                List<FormItem> shiftForms = shiftPage.getItems();
                String type = "";
                List<String> locations = new ArrayList<>();
                String date = Helpers.formatDateString(Calendar.getInstance());
                String length = "";
                for(int i = 0; i < shiftForms.size(); i++){
                    FormItem item = shiftForms.get(i);
                    String identifier = item.getIdentifier();
                    if(identifier.equalsIgnoreCase("SHIFT_TYPE")){
                        // These casts require the matched items to hold String values; any other
                        // type throws ClassCastException.
                        type = (String) item.getValue();
                    } else if(identifier.equalsIgnoreCase("SHIFT_LOCATION")){
                        locations = item.getMultiOptValues();
                    } else if(identifier.equalsIgnoreCase("SHIFT_DATE")){
                        date = (String) item.getValue();
                    }else if(identifier.equalsIgnoreCase("SHIFT_LENGTH")){
                        length = (String) item.getValue();
                    }
                }
                // The collected values are stored in AppState as the current shift before leaving
                // the form.
                LastShift lastShift = new LastShift(type, locations, date, length);
                shift = new Shift(1,lastShift);
                AppState.setShift(shift, null);
            }
            Helpers.goHome(this);
        }
    }

    /**
     * @return the current form being rendered.
     */
    protected FormPage getCurrentForm(){
        // Valid only while curForm is a real page index; during the summary curForm equals the
        // page count, and this lookup would be out of range.
        return forms.getPages().get(curForm);
    }

    /**
     * Defines what to do after the forms have been loaded.
     */
    protected void loadedForms(Pages pages){
        // The title check keeps a second date page from being added when the pages already start
        // with one.
        if(dated){
            FormPage dPage = pages.getPages().get(0);
            if(!dPage.getTitle().equalsIgnoreCase("Date and Time"))
                pages.getPages().add(0,Helpers.getDatePage());
        }
        // Because curForm starts at -1, this nextForm call renders page 0.
        forms = pages;
        nextForm();
    }

    /**
     * Renders the items of the given form page and lets
     * the user edit them by tapping.
     */
    protected void renderForm(FormPage formPage){
        // A new adapter for each page. getItem reads the same list the rows are drawn from, so a
        // tapped position maps to the row drawn there.
        dataAdapter = new FormAdapter(this,
                R.layout.item_check, formPage.getItems());
        ListView formItemList = findViewById(R.id.formItemList);
        formItemList.setAdapter(dataAdapter);

        // Open an editor for the tapped item, depending on its type.
        formItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Each branch edits this FormItem in place and then calls notifyDataSetChanged,
                // which recomputes the side-effect rows from the new value.
                final FormItem<String> formItem = dataAdapter.getItem(position);

                // SWITCH and DESCRIPTION items have no tap action here; switches change through
                // the toggle inside their row.
                if(formItem.getType() == FormItemType.MULTIOPTION){
                    final String[] options = formItem.getValues().toArray( new String[formItem.getValues().size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(formActivity);
                    builder.setTitle("Please select some options.");
                    // Each tick or untick is written to the item at once by option index, so
                    // closing the dialog without Done keeps the changes; Done only refreshes the
                    // list.
                    builder.setMultiChoiceItems(options, formItem.getCurrentValueIndices(), new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if(isChecked){
                                formItem.setValue(which);
                            }else {
                                formItem.unSetValue(which);
                            }
                        }
                    });
                    builder.setPositiveButton("Done!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dataAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.show();
                } else if(formItem.getType() == FormItemType.SINGLEOPTION){
                    final String[] options = formItem.getValues().toArray( new String[formItem.getValues().size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(formActivity);
                    builder.setTitle("Please select an option.");
                    // The initial check comes from getCurrentValueIndex; picking an option stores
                    // its index, refreshes and closes the dialog in one tap.
                    builder.setSingleChoiceItems(options, formItem.getCurrentValueIndex(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            formItem.setValue(which);
                            dataAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else if(formItem.getType() == FormItemType.LONGDATE){
                    // LONGDATE opens a time picker and DATE a date picker; the picker is given the
                    // item, and its onFinish callback refreshes the list.
                    TimePickerFrag timePickerFrag = new TimePickerFrag();
                    timePickerFrag.setFormItem((FormItem) formItem);
                    timePickerFrag.show(getFragmentManager(), "timePicker");
                    timePickerFrag.onFinish(new GenericCallback() {
                        @Override
                        public void doThis() {
                            dataAdapter.notifyDataSetChanged();
                        }
                    });
                } else if(formItem.getType() == FormItemType.DATE){
                    DatePickerFrag datePickerFrag = new DatePickerFrag();
                    datePickerFrag.setFormItem((FormItem) formItem);
                    datePickerFrag.show(getFragmentManager(), "datePicker");
                    datePickerFrag.onFinish(new GenericCallback() {
                        @Override
                        public void doThis() {
                            dataAdapter.notifyDataSetChanged();
                        }
                    });
                } else if(formItem.getType() == FormItemType.FREETEXT || formItem.getType() == FormItemType.LONGTEXT || formItem.getType() == FormItemType.NUMBER){
                    // Free text, long text and numbers share one EditText dialog. It is
                    // single-line for free text and numbers, multi-line for long text, and numeric
                    // input for numbers; the value is stored as a string in every case.
                    final EditText txtValue = new EditText(formActivity);
                    txtValue.setText(formItem.getValue());
                    txtValue.setSingleLine(formItem.getType() == FormItemType.FREETEXT || formItem.getType() == FormItemType.NUMBER);
                    if (formItem.getType() == FormItemType.NUMBER) {
                        txtValue.setInputType(InputType.TYPE_CLASS_NUMBER );
                    }
                    final AlertDialog dialog = new AlertDialog.Builder(formActivity)
                            .setTitle(formItem.getTitle())
                            .setView(txtValue)
                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The typed text replaces the value only on Done; Cancel just
                                    // hides the keyboard.
                                    formItem.setValue(txtValue.getText().toString());
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    dataAdapter.notifyDataSetChanged();
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            })
                            .create();
                    // Asks for the soft keyboard to open with the dialog, and focus moves to the
                    // field after show.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                    txtValue.requestFocus();
                }
            }
        });
    }

    /**
     * Builds heading rows and "title: value" rows for every page. A heading is added only for a
     * page with at least one item whose toString is non-empty. For example, a page History with
     * items Smoker="" and Alcohol="yes" gives the rows History and Alcohol: yes, while a page
     * whose items are all empty adds nothing.
     */
    private void renderSummary(){
        List<SummaryItem> items = new LinkedList<>();
        for(FormPage page : forms.getPages()){
            // True once this page's heading has been added.
            boolean headingAdded = false;
            for(FormItem item : page.getItems()){
                if(!item.toString().equals("")) {
                    if(!headingAdded){
                        headingAdded = true;
                        items.add(new SummaryItem(page.getTitle(), true));
                    }
                    items.add(new SummaryItem(item.getTitle() + ": " + item.toString(),false));
                }
            }
        }
        SummaryAdapter adapter = new SummaryAdapter(this,
                R.layout.item_check, items);
        ListView formItemList = findViewById(R.id.formItemList);
        formItemList.setAdapter(adapter);
        // Dividers are turned off for the summary list, and renderForm does not turn them back on.
        formItemList.setDivider(null);
        formItemList.setDividerHeight(0);
    }

    /**
     * Inflates a new row on every call and ignores the recycled view. A value view chosen by type
     * is added at child index 1 of the inflated layout; NUMBER reuses the free-text view and
     * LONGDATE the date view.
     */
    public View renderFormItemView(FormItem formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // fill in any details dynamically here
        View v = vi.inflate(R.layout.form_item, null);

        TextView ti =  v.findViewById(R.id.formItemTitle);
        ti.setText(formItem.getTitle());
        View dataView = null;
        switch(formItem.getType()){
            case LONGTEXT:
                dataView = renderLongtext(formItem, i, v, parent);
                break;
            case DESCRIPTION:
                dataView = renderDescription(formItem, i, v, parent);
                break;
            case DATE:
                dataView = renderDateSelector(formItem, i, v, parent);
                break;
            case LONGDATE:
                dataView = renderDateSelector(formItem, i, v, parent);
                break;
            case SINGLEOPTION:
                dataView = renderSingleOption(formItem, i, v, parent);
                break;
            case MULTIOPTION:
                dataView = renderMultiOption(formItem, i, v, parent);
                break;
            case FREETEXT:
                dataView = renderFreetext(formItem, i, v, parent);
                break;
            case NUMBER:
                dataView = renderFreetext(formItem, i, v, parent);
                break;
            case SWITCH:
                dataView = renderToggle(formItem, i, v, parent);
                break;
            default:
                break;
        }
        ViewGroup groupV = (ViewGroup) v;
        groupV.addView(dataView, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    private View renderNumber(FormItem formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataView = vi.inflate(R.layout.form_item_numb, null);
        EditText value = dataView.findViewById(R.id.value);
        value.setText(formItem.toString());
        return dataView;
    }

    /**
     * Shows getValue() directly; it is used for FREETEXT and NUMBER, and through renderDescription
     * for DESCRIPTION items.
     */
    private View renderFreetext(FormItem<String> formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataView = vi.inflate(R.layout.form_item_free, null);
        TextView value = dataView.findViewById(R.id.value);
        value.setText(formItem.getValue());
        return dataView;
    }

    /**
     * Same layout and content as renderFreetext; only the editor dialog treats long text
     * differently.
     */
    private View renderLongtext(FormItem<String> formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataView = vi.inflate(R.layout.form_item_free, null);
        TextView value = dataView.findViewById(R.id.value);
        value.setText(formItem.getValue());
        return dataView;
    }

    /**
     * Option and date rows show the item's toString rather than getValue, leaving the formatting
     * to FormItem, the same text the summary uses.
     */
    private View renderMultiOption(FormItem formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataView = vi.inflate(R.layout.form_item_select, null);
        TextView value = dataView.findViewById(R.id.value);
        value.setText(formItem.toString());
        return dataView;
    }

    private View renderSingleOption(FormItem formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataView = vi.inflate(R.layout.form_item_select, null);
        TextView value = dataView.findViewById(R.id.value);
        value.setText(formItem.toString());
        return dataView;
    }

    private View renderDateSelector(FormItem formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataView = vi.inflate(R.layout.form_item_select, null);
        TextView value = dataView.findViewById(R.id.value);
        value.setText(formItem.toString());
        return dataView;
    }

    /**
     * The listener is attached before setChecked, so loading a true value calls setValue(true)
     * with the value the item already holds. A toggle change updates only the item and does not
     * refresh the list, so side-effect rows are recomputed on the next refresh.
     */
    private View renderToggle(final FormItem<Boolean> formItem, int i, View view, ViewGroup parent){
        LayoutInflater vi = (LayoutInflater) getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataView = vi.inflate(R.layout.form_item_toggle, null);
        ToggleButton toggle = dataView.findViewById(R.id.tog);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                formItem.setValue(isChecked);
            }
        });
        toggle.setChecked(formItem.getValue());
        return dataView;
    }

    /**
     * Descriptions render exactly like free text, and tapping them opens nothing.
     */
    private View renderDescription(FormItem formItem, int i, View view, ViewGroup parent){
        return renderFreetext(formItem, i, view, parent);
    }


    /**
     * Shows one page's items. allFormItems holds the base items, those not listed in any item's
     * activators, and activeFormItems holds the rows actually drawn.
     */
    private class FormAdapter extends ArrayAdapter<FormItem> {

        protected List<FormItem> activeFormItems;
        protected List<FormItem> allFormItems;

        public FormAdapter(Context context, int textViewResourceId,
                              List<FormItem> formItems) {
            super(context, textViewResourceId, formItems);
            // allFormItems keeps the original order. The list passed in becomes activeFormItems
            // and is cleared and refilled in place, so any other holder of that list sees the
            // side-effect items too. A page shown before still holds them: they are left out here.
            allFormItems = new LinkedList<>(formItems);
            // Every list in every item's activators map is removed from the base list, so those
            // items can only appear through getSideEffectItems. Example: items [A, B, C], where
            // A's activators map holds [C], give base [A, B]; if A then reports side-effect items
            // [C], the rows become A, C, B.
            for(FormItem<?> item : formItems)
                if(item.getActivators() != null)
                    for(List<FormItem> activated : item.getActivators().values())
                        allFormItems.removeAll(activated);
            activeFormItems = formItems;
            filterFormItems();
            super.notifyDataSetChanged();
        }

        /**
         * Rebuilds the active items from all items and their side effect items.
         */
        private void filterFormItems(){
            // Clears and refills the list in place, putting each base item's side-effect items
            // directly beneath it.
            activeFormItems.clear();
            for(FormItem<?> item : allFormItems){
                activeFormItems.add(item);
                activeFormItems.addAll(item.getSideEffectItems());
            }
        }

        /**
         * Overridden so every refresh from the editor dialogs refilters the rows before the list
         * redraws.
         */
        @Override
        public void notifyDataSetChanged() {
            filterFormItems();
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads activeFormItems, the same list the base adapter counts, so position and size
            // agree.
            return renderFormItemView(activeFormItems.get(position),position,convertView,parent);
        }
    }

    /**
     * Draws summary rows, inflating a new view for every position.
     */
    private class SummaryAdapter extends ArrayAdapter<SummaryItem> {

        protected List<SummaryItem> summaryItems;

        public SummaryAdapter(Context context, int textViewResourceId,
                              List<SummaryItem> items) {
            super(context, textViewResourceId, items);
            summaryItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater) getApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View summary = vi.inflate(R.layout.summary_item, null);
            SummaryItem item = summaryItems.get(position);
            TextView dataView = summary.findViewById(R.id.value);
            dataView.setText(item.getContent());
            // Headings are bold, while value rows keep the layout's default style.
            if(item.isTitle()){
                dataView.setTypeface(null, Typeface.BOLD);
            }
            return summary;
        }
    }

    /**
     * One summary row: either a page heading (isTitle true) or a "title: value" line.
     */
    private class SummaryItem {
        final private String content;
        final private boolean isTitle;

        private SummaryItem(String content, boolean isTitle){
            this.content = content;
            this.isTitle = isTitle;
        }

        public String getContent(){
            return content;
        }

        public boolean isTitle() {
            return isTitle;
        }

    }

}
