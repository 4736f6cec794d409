/*
 * Reads the device's contacts from the Android contacts provider into SynchData.clientsData
 * records. fetchAll queries the Contacts table for id and display name and splits each name into
 * first and last name. It keeps every record both in the selectUsers list and in a map keyed by
 * contact id, then hands the map to matchContactNumbers, which fills phone fields from the phone
 * table. matchContactEmails and matchAddress walk the email and postal tables the same way, and
 * also stamp a key, a timestamp and, for addresses, GUIDs and a photo URI. Records are changed in
 * place, so the map values and selectUsers share the same objects.
 */
package com.evrania.services;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evrania.vo.SynchData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ContactFetcher {
    private String TAG = "----- ContactFetcher ";

    private final Context context;
    /**
     * fetchAll appends to this list and returns this same instance, and the match methods look
     * records up in it, so it lives as long as the object; a second fetchAll call appends every
     * contact again.
     */
    ArrayList<SynchData.clientsData> selectUsers = new ArrayList<SynchData.clientsData>();

    /**
     * Constructor
     *
     * @param context
     */
    public ContactFetcher(Context context) {
        // Held for the object's life and used for every provider query, through CursorLoader and
        // getContentResolver.
        this.context = context;
    }

    /**
     * Reads all contacts with their names and phone numbers.
     *
     * @return a list of contacts.
     */
    public ArrayList<SynchData.clientsData> fetchAll() {
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };
        ArrayList<SynchData.clientsData> contacts = new ArrayList<SynchData.clientsData>();

        String selection = null;

        // No selection, arguments or sort order, so every row of the Contacts table comes back in
        // the provider's default order.
        CursorLoader loader = new CursorLoader(context, ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);

        // loadInBackground runs the query synchronously on the calling thread and returns the
        // cursor directly, without the loader framework.
        Cursor cursor = loader.loadInBackground();
        // Sized from the row count; keyed by the contact id string, which the phone, email and
        // address tables carry as CONTACT_ID.
        Map<String, SynchData.clientsData> contactMap = new HashMap<String, SynchData.clientsData>(cursor.getCount());

        // An empty table makes moveToFirst false: the loop is skipped, the phone pass runs with an
        // empty map, and the list comes back with no new entries.
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            do {

                String contactId = cursor.getString(idIndex);
                String displayName = cursor.getString(displayNameIndex);
                String lastName = "";

                SynchData.clientsData cl = new SynchData.clientsData();

                cl.setId(contactId);

                // Null and empty names both end up as an empty first name and an empty last name.
                if (displayName != null && !displayName.equalsIgnoreCase("")) {

                    // the last word is the last name, the rest the first name
                    if (displayName.lastIndexOf(" ") > 0) {
                        // The split happens only when the last space is past index 0. "Mary Ann
                        // Lee" has it at 8, giving first "Mary Ann" and last "Lee". "Cher" and "
                        // Lee" keep the whole string as first name with an empty last name. "Lee "
                        // gives first "Lee" and last "".
                        String firstName = displayName.substring(0, displayName.lastIndexOf(" "));
                        lastName = displayName.substring(displayName.lastIndexOf(" ") + 1);
                        displayName = firstName;
                    }
                } else {
                    displayName = "";
                }


                cl.setFirstname(displayName);
                cl.setLastname(lastName);
                contactMap.put(contactId, cl);
                selectUsers.add(cl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Only phone numbers are matched here, so the returned records carry no email or address
        // data from this call.
        this.matchContactNumbers(contactMap);
        return selectUsers;
    }

    /**
     * Walks every phone row, and for each row whose CONTACT_ID is a key in cntMap, sets that
     * record's cellphone and clears homephone. A contact with several numbers ends with the number
     * of the last row read. Each map value must be an element of selectUsers, otherwise indexOf
     * returns -1 and set throws IndexOutOfBoundsException.
     */
    public void matchContactNumbers(Map<String, SynchData.clientsData> cntMap) {
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,};


        String selection = null;

        CursorLoader cursorLoader = new CursorLoader(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, null);

        Cursor phones = cursorLoader.loadInBackground();
        int insertIndex = 0;

        if (phones.moveToFirst()) {

            int phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int phoneTypeIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int idIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

            // Every path, the skip branch included, calls moveToNext, so each row is visited once
            // and the loop ends after the last row.
            while (phones.isAfterLast() == false) {

                String phoneNumber = phones.getString(phoneNumberIndex);

                SynchData.clientsData value = cntMap.get(phones.getString(idIndex));


                if (value == null) {
                    // skip rows of contacts that are not in the map
                    phones.moveToNext();
                    continue;
                }

                // A null number is stored as "", so a matched record's cellphone is never null.
                if (phoneNumber == null || phoneNumber.equalsIgnoreCase("")) {
                    phoneNumber = "";
                }

                print("phone " + phoneNumber);
                value.setCellphone(phoneNumber);
                value.setHomephone("");

                insertIndex = selectUsers.indexOf(value);
                selectUsers.set(insertIndex, value);

                phones.moveToNext();
            }
        }

        phones.close();
    }

    /**
     * Same walk as matchContactNumbers, over the email table. Each matching row sets email (null
     * becomes ""), clears workemail and gives the record a new key and timestamp. A contact with
     * several emails keeps the values of its last row.
     */
    public void matchContactEmails(Map<String, SynchData.clientsData> cntMap) {

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.CONTACT_ID,};

        CursorLoader cursorLoader = new CursorLoader(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);

        Cursor emails = cursorLoader.loadInBackground();

        int insertIndex;
        if (emails.moveToFirst()) {

            int emailIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            int emailTypeIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
            int idIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);

            while (emails.isAfterLast() == false) {

                String email = emails.getString(emailIndex);
                SynchData.clientsData value = cntMap.get(emails.getString(idIndex));

                if (value == null) {
                    // skip rows of contacts that are not in the map
                    emails.moveToNext();
                    continue;
                }

                if (email == null || email.equalsIgnoreCase("")) {
                    email = "";
                }


                print(" email " + email);
                value.setEmail(email);
                value.setWorkemail("");
                Random rand = new Random();

                // Pick a random number between 1000 and 1999
                int id = rand.nextInt(1000) + 1000;

                // Whole seconds since the epoch plus the random offset, as a decimal string. For
                // example, 5,000,250 ms gives 5000 s, and an offset of 1234 gives "6234". Key and
                // timestamp get the same string.
                String currentTime = String.valueOf((Calendar.getInstance().getTimeInMillis() / 1000) + id);
                value.setThekey(currentTime);
                value.setTimestamp(currentTime);


                insertIndex = selectUsers.indexOf(value);
                selectUsers.set(insertIndex, value);

                emails.moveToNext();
            }
        }

        emails.close();
    }

    /**
     * Same walk over the postal table. It copies street, city, region and postcode (into both zip
     * fields), an empty note and the contact's photo URI, then sets a new key, timestamp and two
     * fresh UUIDs. A contact with several addresses keeps its last row's values, and each map
     * value must be in selectUsers.
     */
    public void matchAddress(Map<String, SynchData.clientsData> cntMap) {

        String[] projection = new String[]{ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.CITY, ContactsContract.CommonDataKinds.StructuredPostal.REGION, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,};

        CursorLoader cursorLoader = new CursorLoader(context, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, projection, null, null, null);

        Cursor addresses = cursorLoader.loadInBackground();
        int insertIndex;


        if (addresses.moveToFirst()) {

            int streetIndex = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET);
            int cityIndex = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY);
            int stateIndex = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION);
            int zipIndex = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
            int countryIndex = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
            int idIndex = addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID);

            while (!addresses.isAfterLast()) {

                String street = addresses.getString(streetIndex);
                String city = addresses.getString(cityIndex);
                String state = addresses.getString(stateIndex);
                String zip = addresses.getString(zipIndex);
                String country = addresses.getString(countryIndex);


                SynchData.clientsData value = cntMap.get(addresses.getString(idIndex));
                String note = "";
                // Runs for every row before the map check, so skipped rows still cost a query.
                // parseLong throws NumberFormatException when CONTACT_ID is null or not numeric.
                String photoPath = this.getPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(addresses.getString(idIndex))));

                if (value == null) {
                    // skip rows of contacts that are not in the map
                    addresses.moveToNext();
                    continue;
                }
                print(" city " + city + " state " + state + " street " + street + " postalCode " + zip + " note " + note + " photoPath " + photoPath);

                value.setCity(city);
                value.setState(state);
                value.setAddress(street);
                value.setZipcode(zip);
                value.setZip(zip);
                value.setNote(note);
                value.setPhoto_path(photoPath);
                Random rand = new Random();


                // Pick a random number between 1000 and 1999
                int id = rand.nextInt(1000) + 1000;

                String big_guid = UUID.randomUUID().toString();
                String note_guid = UUID.randomUUID().toString();
                String currentTime = String.valueOf((Calendar.getInstance().getTimeInMillis() / 1000) + id);
                value.setThekey(currentTime);
                value.setTimestamp(currentTime);
                // randomUUID gives a new random UUID on every row, so both GUIDs change each time
                // this method runs.
                value.setGuid(big_guid);
                value.setNoteGuid(note_guid);

                insertIndex = selectUsers.indexOf(value);
                selectUsers.set(insertIndex, value);
                addresses.moveToNext();
            }
        }

        addresses.close();
    }

    /**
     * Returns the PHOTO_URI column of the first row for uri. It returns null if the query gives no
     * cursor, and "" if the cursor is empty or the column lookup throws, because the exception is
     * swallowed.
     */
    public String getPath(final Uri uri) {
        String ret = "";
        try {
            String[] projection = {ContactsContract.Contacts.PHOTO_URI};

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (null == cursor) {
                return null;
            } else {
                int column_index = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI);
                // The result of moveToFirst is not checked, so on an empty cursor getString throws
                // and ret keeps its "" start value.
                cursor.moveToFirst();
                ret = cursor.getString(column_index);
                cursor.close();
            }
        }
        catch (Exception ex){}
        return ret;
    }

    /**
     * The body is empty, so the print calls above produce no output, though their argument strings
     * are still built.
     */
    public void print(String log){
    }
}
