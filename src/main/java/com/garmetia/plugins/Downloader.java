/*
 * Runs a ResultReady's data fetch on a low-priority worker thread and reports back through two
 * Handlers; it also turns plist XML text into nested Array and Dictionary trees. doOperation calls
 * started() on the caller's thread, then a new thread runs run(), which calls getData and then
 * posts an error message on exception and always a finished message. Both Handlers are built on
 * the thread that creates the Downloader, so their callbacks run on the thread that called
 * doOperation.
 */
package com.garmetia.plugins;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import java.io.StringReader;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

public class Downloader implements Runnable{
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread constructing the
     * Downloader, which is the thread calling doOperation.
     */
    Handler finishedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			rr.finished();
		}
    };

    Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			rr.error((String)msg.obj);
		}
    };
    
    ResultReady rr;
    int tag;
    
    public Downloader(ResultReady rr, int tag){
    	this.rr = rr;
    	this.tag = tag;
    }
    
	/**
	 * This is essential to download, because we normally will not 
	 * download in the UI thread.
	 */
	public void run(){

		// Gives the worker thread its own Looper, so code inside getData can create Handlers on
		// this thread.
		Looper.prepare();
		try {
			rr.getData(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the localized message reaches the ResultReady; both messages go to the same
			// queue, so error() runs before finished().
			errorHandler.sendMessage(errorHandler.obtainMessage(0, e.getLocalizedMessage()));
		}
		
		// Sent on every run, whether or not getData threw.
		finishedHandler.sendMessage(finishedHandler.obtainMessage());
	}
	
	
	/**
	 * Call this method to get your data 
	 * Important: you must call this in the UI thread! - 
	 */
	public static void doOperation(ResultReady r, int tag){
		r.started();
		Thread thread = new Thread(new Downloader(r, tag));
	    thread.setPriority(Thread.MIN_PRIORITY);
	    thread.start();
	}

	
	/// Parses plist XML into nested Array and Dictionary collections.
	public static Collection getPLIST(String plist)
	{
		final int TAG_KEY=		0;
		final int TAG_STRING=	1;
		final int TAG_ARRAY=	2;
		final int TAG_DICT=		3;
		final int TAG_INTEGER=	4;
		final int TAG_REAL  =	5;
		final int TAG_TRUE  =	6;
		final int TAG_FALSE =	7;

		Collection main_node= null;
		int currenttag= -1;
		// Stack of open containers; the top one receives each value, and the first container
		// opened becomes main_node, the returned root.
		Stack<Collection> node= new Stack<Collection>();
		String lastKey= null;
		
		try{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(new StringReader(plist));
	
			// Example: <dict><key>a</key><integer>5</integer></dict> creates a Dictionary as root
			// and pushes it, the key text sets lastKey to "a", the integer text adds 5 under "a"
			// and clears lastKey, and the closing dict pops it.
			while (true){
				int type= parser.next();
				if (type==XmlPullParser.END_DOCUMENT)									break;
				String name= parser.getName();
				String text= parser.getText();
				
				if (type==XmlPullParser.START_TAG && name!=null ){
		
					///reset the current tag
					if (name.compareTo("key")==0){ 
						currenttag= TAG_KEY;
					}else if (name.compareTo("array")==0){ 
						currenttag= TAG_ARRAY;
						Array n= new Array();
						if (main_node==null){ 
							main_node= n;
						}
						if (node.size()>0){
							// The new container is attached to its parent under the pending key
							// before being pushed, so later values fill it in place.
							node.lastElement().add(lastKey, n);
						}
						node.push(n);
					}else if (name.compareTo("dict")==0){ 
						currenttag= TAG_DICT;
						Dictionary n= new Dictionary();
						if (main_node==null){ 
							main_node= n;
						}
						if (node.size()>0){
							node.lastElement().add(lastKey, n);
						}
						node.push(n);
					}else if (name.compareTo("string")==0){ 
						currenttag= TAG_STRING;
					}else if (name.compareTo("integer")==0){ 
						currenttag= TAG_INTEGER;
					}else if (name.compareTo("real")==0){ 
						currenttag= TAG_REAL;
					}else if (name.compareTo("true")==0){
						currenttag= TAG_TRUE;
						// true and false carry no text, so their value is added at the start tag.
						node.lastElement().add(lastKey, Boolean.TRUE);
					}else if (name.compareTo("false")==0){
						currenttag= TAG_FALSE;
						node.lastElement().add(lastKey, Boolean.FALSE);
					}else{
						/// no idea what it should be
						currenttag= -1;
					}
				}
				if (type==XmlPullParser.END_TAG){
					// An empty string element gives no text event, so its value is added here.
					if (currenttag==TAG_STRING)  { node.lastElement().add(lastKey, "" ); lastKey= null;}
					currenttag= -1;
					if (name!=null){
						if (name.compareTo("array")==0){ 
							node.pop();
						}else if (name.compareTo("dict")==0){ 
							node.pop();
						}
					}
				}
				// Whitespace between elements adds nothing, because currenttag is then -1 or a
				// container tag.
				if (type==XmlPullParser.TEXT  && text!=null){
					if (currenttag==TAG_KEY)     { lastKey=                     text; }
					if (currenttag==TAG_INTEGER) { node.lastElement().add(lastKey, Integer.valueOf(text) ); lastKey= null;}
					// Resetting currenttag here keeps the END_TAG branch from also adding an empty
					// string.
					if (currenttag==TAG_STRING)  { node.lastElement().add(lastKey, text ); lastKey= null; currenttag= -1;}
					if (currenttag==TAG_REAL)    { node.lastElement().add(lastKey, Double.valueOf(text)  ); lastKey= null;}
					if (currenttag==TAG_TRUE)    { node.lastElement().add(lastKey, Boolean.TRUE ); lastKey= null;}
					if (currenttag==TAG_FALSE)   { node.lastElement().add(lastKey, Boolean.FALSE ); lastKey= null;}
				}
				
			}
		}catch (Exception e){
			// A parse or number-format error stops parsing; the tree built so far, or null, is
			// returned.
			e.printStackTrace();
		}						
		return main_node;

	}

}
