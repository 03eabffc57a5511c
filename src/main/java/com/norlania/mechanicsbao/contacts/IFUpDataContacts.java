/*
 * Declares two callbacks: one with no arguments and one taking an int id.
 */
package com.norlania.mechanicsbao.contacts;

public interface IFUpDataContacts {

    public void UpdataContacts();

    public void DeleteIdinfo(int id);

}
