/*
 * Groups mutable public lists of chat cache objects: one TripleList of ChatMember, and two lists
 * each of ChatSummary, ChatDetails and ChatFileInfo. Every list starts empty and non-null,
 * including the TripleList's third.
 */
package app.cache.holder;

import app.chat.cache.ChatDetails;
import app.chat.cache.ChatFileInfo;
import app.chat.cache.ChatMember;
import app.chat.cache.ChatSummary;

import java.util.ArrayList;
import java.util.List;

public class ItemRegistry
{
    public TripleList<ChatMember> entries = new TripleList(new ArrayList(), new ArrayList(), new ArrayList());
    public List<ChatSummary> first = new ArrayList();
    public List<ChatSummary> second = new ArrayList();
    public List<ChatDetails> third = new ArrayList();
    public List<ChatDetails> fourth = new ArrayList();
    public List<ChatFileInfo> fifth = new ArrayList<>();
    public List<ChatFileInfo> sixth = new ArrayList<>();
}
