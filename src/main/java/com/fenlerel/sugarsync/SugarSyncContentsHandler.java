package com.fenlerel.sugarsync;

import android.net.Uri;

import com.fenlerel.sugarsync.SugarSyncAccountEntry.ResourceType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses contents of a SugarSync workspace or collection.
 */
public final class SugarSyncContentsHandler extends DefaultHandler {

	//	Fields

	/**
	 * List of entries found.
	 */
	public ArrayList<SugarSyncAccountEntry> entries;

	/**
	 * Buffer to hold element text.
	 */
	private StringBuilder              textBuffer;
	
	/**
	 * Tracks if we are forming a new entry or not...
	 */
	private SugarSyncAccountEntry      currentEntry   = null;
	
	/**
	 * The URI from which the parsed XML was actually obtained.
	 */
	private final Uri                  parentUri;
	
	/**
	 * If true, folder elements are treated as the "Magic Briefcase".
	 */
	private final boolean              briefcaseMode;
	
	/**
	 * True if there are more containers on SugarSync than have been returned 
	 * here.  If true, the nextOffset should be used when requesting the next
	 * page.
	 */
	public boolean						hasMore = false;
	
	/**
	 * The index to be requested to get the next page of containers.
	 */
	public int							nextOffset = -1;
	
	/**
	 * Tracks whether the file is present on the server.  If this is false, we 
	 * ignore the file.
	 */
	private boolean							presentOnServer = true;
	
	/**
	 * Map element node names to NodeType.
	 */
	private final Map<String, NodeType>	nodeTypesByName;
	
	
	//	Constructors
	
	
	/**
	 * Constructor.
	 * 
	 * @param parentUri The URI from which this XML was actually retrieved.
	 * @param briefcaseMode if true, this parse was on a briefcase list.
	 */
	public SugarSyncContentsHandler (Uri parentUri, boolean briefcaseMode) {
		super();
		this.parentUri = parentUri;
		textBuffer = new StringBuilder();
		entries = new ArrayList<SugarSyncAccountEntry>();
		this.briefcaseMode = briefcaseMode;
		
		//	Map element names to node types
		nodeTypesByName = new HashMap<String, NodeType>();
		nodeTypesByName.put ("collectionContents", 	NodeType.COLLECTION_CONTENTS);
		nodeTypesByName.put ("workspace", 			NodeType.WORKSPACE);
		nodeTypesByName.put ("collection", 			NodeType.COLLECTION);
		nodeTypesByName.put ("folder", 				NodeType.FOLDER);
		nodeTypesByName.put ("receivedShare", 		NodeType.RECEIVED_SHARE);
		nodeTypesByName.put ("file", 				NodeType.FILE);
		nodeTypesByName.put ("type", 				NodeType.TYPE);
		nodeTypesByName.put ("displayName", 		NodeType.DISPLAY_NAME);
		nodeTypesByName.put ("size", 				NodeType.SIZE);
		nodeTypesByName.put ("ref", 				NodeType.REF);
		nodeTypesByName.put ("dsid", 				NodeType.DSID);
		nodeTypesByName.put ("sharedFolder", 		NodeType.SHARED_FOLDER);
		nodeTypesByName.put ("lastModified", 		NodeType.LAST_MODIFIED);
		nodeTypesByName.put ("presentOnServer", 	NodeType.PRESENT_ON_SERVER);
	}
	

	//	Methods
	

	/**
	 * Accumulate the characters.  They will be sent here for the actual field 
	 * (by which time they may be split into a few chunks).
	 */
	@Override
	public final void characters(char[] ch, int start, int length) {
		// The parser may deliver one field's text in several chunks. They are joined here until
		// the next endElement.
		if (textBuffer != null) {
			for (int i = start; i < start + length; i++) {
				textBuffer.append(ch[i]);
			}
		}
	}

	/**
	 * Append the completed field to the current entry being formed.
	 */
	@Override
	public final void endElement(String uri, String name, String qName) {
		// Taken and cleared on every end tag, including unmapped ones, so each field sees only the
		// text since the previous end tag.
		String param = textBuffer.toString();
		textBuffer.setLength(0);
		NodeType nt = nodeTypesByName.get (name);
		// Names not in the map are ignored. TYPE is mapped but has no case, so its text is
		// dropped.
		if (nt != null) {
			switch (nt) {
			case WORKSPACE:
			case COLLECTION:
			case RECEIVED_SHARE:
            case FOLDER:
				// Containers are always added; only files consult presentOnServer.
				entries.add(currentEntry);
				currentEntry = null;
				break;
				
			case FILE:
				// presentOnServer is never reset per file. A false value carries over to later
				// files until another presentOnServer element is read.
				if (presentOnServer) {
					entries.add(currentEntry);
				}
				currentEntry = null;  //	clean up from tag
				break;

			case DISPLAY_NAME:
				// Field elements are expected inside a container element, where currentEntry has
				// been set by startElement.
				currentEntry._name = param;
				break;
				
			case SIZE:
				// Non-numeric text throws NumberFormatException and ends the parse.
				currentEntry._size = Long.parseLong (param);
				break;

			case REF: 
			case SHARED_FOLDER: {
				//	Extract just the resource ID from this ref.
				int slashIndex = param.lastIndexOf ("/");
				param = param.substring (slashIndex + 1);
				currentEntry._resourceID = param;
				break;
			}
				
			case DSID: {
				// E.g. "a/b" becomes "a:b". Whichever of ref, sharedFolder or dsid ends last sets
				// the resource ID.
				param = param.replace ('/', ':');
				currentEntry._resourceID = param;
				break;
			}

			case LAST_MODIFIED:
				// The format of SugarSync datestamps
				SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Date date = null;
				try {
					date = sdf.parse (param);
					currentEntry._lastModified = date.getTime();
				} catch (ParseException e) {
					// Ignore: an invalid date leaves _lastModified unchanged.
				}
				break;
				
			case PRESENT_ON_SERVER:
				// True only for "true" in any case. Any other text hides the following files.
				presentOnServer = Boolean.valueOf (param);
				break;
			}
		}
	}

	/**
	 * Called at the beginning of an element.
	 */
	@Override
	public final void startElement (String uri, String name, String qName, Attributes atts) {
		NodeType nt = nodeTypesByName.get (name);
		if (nt != null) {
			switch (nt) {
			case WORKSPACE:
				currentEntry = new SugarSyncAccountEntry (parentUri, ResourceType.WORKSPACE);
				break;
				
			case COLLECTION_CONTENTS: {
				// Missing attributes leave hasMore false and nextOffset at -1.
				String atValue = atts.getValue (uri, "hasMore");
				if (atValue != null) {
					hasMore = Boolean.parseBoolean (atValue);
				}
				atValue = atts.getValue (uri, "end");
				if (atValue != null) {
					nextOffset = Integer.parseInt (atValue);
				}
				break;
			}
				
			case COLLECTION:
				ResourceType resourceType = ResourceType.UNKNOWN;
				//	A collection can be either a folder or a workspace
				String aValue = atts.getValue (uri, "type");
				// The type attribute must be present. Any value other than "workspace" makes a
				// folder.
				resourceType = aValue.equals ("workspace") ? 
						ResourceType.WORKSPACE : ResourceType.FOLDER;
				currentEntry = new SugarSyncAccountEntry (parentUri, resourceType);
				break;

			case RECEIVED_SHARE:
				currentEntry = new SugarSyncAccountEntry (parentUri, ResourceType.RECEIVED_SHARE);
				break;

			case FOLDER:
				//	A folder can be "Magic Briefcase" (at the root level) or an
				//	actual folder 
				if (briefcaseMode) {
					currentEntry = new SugarSyncAccountEntry (parentUri, ResourceType.MAGIC_BRIEFCASE);
				} else {
					currentEntry = new SugarSyncAccountEntry (parentUri, ResourceType.FOLDER);
				}
				break;
				
			case FILE:
				currentEntry = new SugarSyncAccountEntry (parentUri, ResourceType.FILE);
				break;
			}
		}
	}

	private enum NodeType {
		UNKNOWN,
		COLLECTION_CONTENTS,
		WORKSPACE, 
		COLLECTION, 
		FOLDER, 
		RECEIVED_SHARE, 
		FILE, 
		TYPE, 
		DISPLAY_NAME, 
		SIZE, 
		REF, 
		DSID, 
		SHARED_FOLDER, 
		LAST_MODIFIED,
		PRESENT_ON_SERVER;
	}
}
