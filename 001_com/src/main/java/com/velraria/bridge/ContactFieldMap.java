/*
 * Builds a static lookup from contact field names used on the JavaScript side to Android contacts
 * provider column names, filled once when the class loads and shared by every instance. Keys come
 * in two styles: dotted names such as name.givenName for subfields, and flat names such as
 * telMobile. The constructor only stores the context and WebView it is given.
 */
package com.velraria.bridge;

import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * This class manages contact field names
 */
public class ContactFieldMap {

    // Contains a map that converts standard JavaScript contact field names
    // to Android content provider field names.
    private static final Map<String, String> fieldMap = new HashMap<String, String>();
    private WebView webView = null;
    private Context context = null;

    static {
        // The id key and the later uid key both resolve to the contact_id column, so either name
        // selects the same value.
        fieldMap.put("id",                      ContactsContract.Data.CONTACT_ID);        // DOMString
        fieldMap.put("displayName",             ContactsContract.Contacts.DISPLAY_NAME);  // DOMString
        // name, name.formatted and nickname all map to StructuredName.DISPLAY_NAME, which is the
        // data1 column of a name row, whereas displayName maps to the contact-level display_name
        // column, so the two spellings read from different places.
        fieldMap.put("name",                    StructuredName.DISPLAY_NAME);            // ContactName
        fieldMap.put("name.formatted",          StructuredName.DISPLAY_NAME);            // DOMString Fully formatted name (e.g. Dr. Eric Cartman IV)
        fieldMap.put("name.familyName",         StructuredName.FAMILY_NAME);             // DOMString name
        fieldMap.put("name.givenName",          StructuredName.GIVEN_NAME);              // DOMString first name
        fieldMap.put("name.middleName",         StructuredName.MIDDLE_NAME);             // DOMString middle name
        fieldMap.put("name.honorificPrefix",    StructuredName.PREFIX);                  // DOMString prefix (e.g. Dr.)
        fieldMap.put("name.honorificSuffix",    StructuredName.SUFFIX);                  // DOMString suffix (e.g. IV)
        fieldMap.put("nickname",                StructuredName.DISPLAY_NAME);            // DOMString
        // Each collection key and its .value or first subfield share one column; for phone, email,
        // IM, company and formatted address that column is data1, told apart only by the kind of
        // the data row.
        fieldMap.put("phoneNumbers",            Phone.NUMBER);                            // DOMString array of phone numbers
        fieldMap.put("phoneNumbers.value",      Phone.NUMBER);                            // DOMString
        fieldMap.put("emails",                  Email.DATA);                              // DOMString array of email addresses
        fieldMap.put("emails.value",            Email.DATA);                              // DOMString
        fieldMap.put("addresses",               StructuredPostal.FORMATTED_ADDRESS);      // DOMString array of addresses
        fieldMap.put("addresses.formatted",     StructuredPostal.FORMATTED_ADDRESS);      // DOMString
        fieldMap.put("addresses.streetAddress", StructuredPostal.STREET);                 // DOMString
        fieldMap.put("addresses.locality",      StructuredPostal.CITY);                   // DOMString
        fieldMap.put("addresses.region",        StructuredPostal.REGION);                 // DOMString
        fieldMap.put("addresses.postalCode",    StructuredPostal.POSTCODE);               // DOMString
        fieldMap.put("addresses.country",       StructuredPostal.COUNTRY);                // DOMString
        fieldMap.put("ims",                     Im.DATA);                                 // DOMString array of IM addresses
        fieldMap.put("ims.value",               Im.DATA);                                 // DOMString
        fieldMap.put("organizations",           Organization.COMPANY);                    // DOMString array of orgs
        fieldMap.put("organizations.name",      Organization.COMPANY);                    // DOMString
        fieldMap.put("organizations.department",Organization.DEPARTMENT);                 // DOMString
        fieldMap.put("organizations.title",     Organization.TITLE);                      // DOMString
        // Unlike the other entries, birthday and photos.value map to MIME type strings that name a
        // kind of data row, not to a column within such a row.
        fieldMap.put("birthday",                Event.CONTENT_ITEM_TYPE);                 // Date
        fieldMap.put("note",                    Note.NOTE);                               // DOMString
        fieldMap.put("photos.value",            Photo.CONTENT_ITEM_TYPE);                 // Base64 encoded String
        fieldMap.put("urls",                    ContactsContract.Data.DATA1);             // Contact's webpages
        fieldMap.put("urls.value",              ContactsContract.Data.DATA1);             // DOMString


        // The flat keys below resolve to the generic data columns directly; for example telMobile,
        // telHome and telWork all give data1, the same string Phone.NUMBER gives, so these keys
        // carry no phone type of their own.
        fieldMap.put("uid", ContactsContract.Data.CONTACT_ID);
        fieldMap.put("fullname", ContactsContract.Contacts.DISPLAY_NAME);
        fieldMap.put("addressHome", ContactsContract.Data.DATA1);
        fieldMap.put("addressWork", ContactsContract.Data.DATA1);
        fieldMap.put("telMobile", ContactsContract.Data.DATA1);
        fieldMap.put("telHome", ContactsContract.Data.DATA1);
        fieldMap.put("telWork", ContactsContract.Data.DATA1);
        fieldMap.put("emailMobile", ContactsContract.Data.DATA1);
        fieldMap.put("emailWork", ContactsContract.Data.DATA1);
        fieldMap.put("emailHome", ContactsContract.Data.DATA1);
        fieldMap.put("website", ContactsContract.Data.DATA1);
        fieldMap.put("company", ContactsContract.Data.DATA1);
        // position is the only flat key on data4, the column that Organization.TITLE also names,
        // while company uses data1 like Organization.COMPANY.
        fieldMap.put("position", ContactsContract.Data.DATA4);
        fieldMap.put("im", ContactsContract.Data.DATA1);
    }

    /**
     * Keeps the context and WebView passed in; the static map is already filled before this runs.
     */
    public ContactFieldMap(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;

    }

}
