/*
 * ORMLite entity for a cached contact row, with columns named by CacheContactContract. The name
 * setter keeps an uppercase copy alongside, and the phone list is stored as one JSON text column
 * through Gson.
 */
package com.cyvovan.locator.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = CacheContactContract.TABLE_NAME)
public class CacheContact implements Serializable {

    /**
     * Marked id rather than generatedId, so the caller supplies the key and inserting the same id
     * twice collides.
     */
    @DatabaseField(columnName = CacheContactContract.ID, id = true)
    private long id;
    @DatabaseField(columnName = CacheContactContract.DISPLAY_NAME)
    private String name;
    @DatabaseField(columnName = CacheContactContract.NAME_UP)
    private String nameUp;
    @DatabaseField(columnName = CacheContactContract.AVATAR)
    private String avatar;
    @DatabaseField(columnName = CacheContactContract.PHONES)
    private String phones;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Also sets nameUp to the default-locale uppercase of name, so name must be non-null.
     */
    public void setName(String name) {
        this.name = name;
        this.nameUp = name.toUpperCase();
    }

    public String getNameUp() {
        return nameUp;
    }

    public void setNameUp(String nameUp) {
        this.nameUp = nameUp;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    /**
     * Serializes the list to a JSON array, e.g. ["1","2"]; a null list leaves the stored text
     * unchanged.
     */
    public void setPhones(ArrayList<String> phones) {
        if(phones != null){
            Gson gson = new Gson();
            this.phones = gson.toJson(phones);
        }

    }
    /**
     * Parses the JSON text back into a list; returns null when no phones were stored.
     */
    public ArrayList<String> getPhonesList(){
        ArrayList<String> result = null;
        if (phones != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<String>>() {
            }.getType();
            result = gson.fromJson(phones, type);
        }
        return result;
    }

}
