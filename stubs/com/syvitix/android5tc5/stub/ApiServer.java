package com.syvitix.android5tc5.stub;

import com.sun.net.httpserver.*;
import org.json.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's JSON API server: a small HTTP server on localhost that holds its data in memory,
 * seeded from stubs/seed.json, and answers the API methods the app calls.
 * Tests may change the public fields directly (between requests, or inside synchronized(server)).
 */
public class ApiServer
{
	/** The signed-in user's id. */
	public int me;
	/** Users by id: {"id", "name": "First Last", "info" (optional, e.g. a city)}. */
	public LinkedHashMap<Integer, JSONObject> users=new LinkedHashMap<Integer, JSONObject>();
	/** Groups in id order: {"id", "name", "type", "is_closed", "start_time", "members": [user ids]}. */
	public ArrayList<JSONObject> groups=new ArrayList<JSONObject>();
	/** Friendships, each a pair of user ids {a, b}. */
	public ArrayList<int[]> friends=new ArrayList<int[]>();
	/** Pending friend requests, oldest first: {"from", "to", "message" (optional)}; incoming have "to"==me. */
	public ArrayList<JSONObject> requests=new ArrayList<JSONObject>();

	private HttpServer server;
	private int port;

	/** Loads stubs/seed.json (relative to the working directory, the project root). */
	public ApiServer(){
		try{
			JSONObject seed=new JSONObject(text(new FileInputStream("stubs/seed.json")));
			me=seed.getInt("me");
			JSONArray a=seed.getJSONArray("users");
			for(int i=0;i<a.length();i++) users.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
			a=seed.getJSONArray("friends");
			for(int i=0;i<a.length();i++) friends.add(new int[]{a.getJSONArray(i).getInt(0), a.getJSONArray(i).getInt(1)});
			a=seed.getJSONArray("requests");
			for(int i=0;i<a.length();i++) requests.add(a.getJSONObject(i));
			a=seed.getJSONArray("groups");
			for(int i=0;i<a.length();i++) groups.add(a.getJSONObject(i));
		}catch(Exception x){
			throw new RuntimeException("can't load stubs/seed.json", x);
		}
	}

	/** Adds (or replaces) a user; info may be null. */
	public synchronized void addUser(int id, String name, String info){
		users.put(id, obj("id", id, "name", name, "info", info));
	}

	/** Adds a group (type 0 group, 1 event, 2 page; isClosed 0 open, 1 closed, 2 private), keeping id order. */
	public synchronized void addGroup(int id, String name, int type, int isClosed, int startTime, int... members){
		JSONArray m=new JSONArray();
		for(int u:members) m.put(u);
		int i=0;
		while(i<groups.size() && groups.get(i).optInt("id")<id) i++;
		groups.add(i, obj("id", id, "name", name, "type", type, "is_closed", isClosed, "start_time", startTime, "members", m));
	}

	/** Starts on 127.0.0.1 on a free port; returns the port. */
	public int start(){
		return start(0);
	}

	private int start(int p){
		try{
			server=HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		}catch(IOException x){
			throw new RuntimeException(x);
		}
		server.createContext("/", new HttpHandler(){
			public void handle(HttpExchange ex) throws IOException{
				String path=ex.getRequestURI().getPath();
				try{
					if(path.startsWith("/method/"))
						send(ex, 200, "application/json; charset=utf-8", answer(path.substring(8), params(ex)).getBytes("UTF-8"));
					else if(path.startsWith("/photo/") && path.endsWith(".png"))
						send(ex, 200, "image/png", png(path.substring(7)));
					else
						send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
				}catch(Exception x){
					send(ex, 500, "text/plain", String.valueOf(x).getBytes("UTF-8"));
				}
			}
		});
		server.start();
		return port=server.getAddress().getPort();
	}

	public void stop(){
		if(server!=null) server.stop(0);
		server=null;
	}

	/** For running the app by hand: serves on port 8080 until killed. */
	public static void main(String[] args){
		new ApiServer().start(8080);
		System.out.println("API server on http://127.0.0.1:8080/method/ (Ctrl+C to stop)");
	}

	/** An API error, answered as {"error": ...}. */
	private static class ApiError extends Exception{
		final int code;
		ApiError(int code, String msg){ super(msg); this.code=code; }
	}

	private synchronized String answer(String m, Map<String, String> p){
		try{
			return obj("response", call(m, p)).toString();
		}catch(ApiError e){
			return obj("error", obj("error_code", e.code, "error_msg", e.getMessage())).toString();
		}
	}

	private Object call(String m, Map<String, String> p) throws ApiError{
		ArrayList<JSONObject> items=new ArrayList<JSONObject>();
		if(m.equals("groups.get") || m.equals("groups.getSuggestions")){
			for(JSONObject g:groups)
				if(m.equals("groups.get") ? isMember(g, me) : !isMember(g, me) && g.optInt("type")!=1) items.add(group(g));
			return obj("count", items.size(), "items", new JSONArray(items));
		}
		if(m.equals("groups.search")){
			String q=str(p, "q").toLowerCase();
			for(JSONObject g:groups)
				if(g.optString("name").toLowerCase().contains(q)) items.add(group(g));
			return obj("count", items.size(), "items", page(items, num(p, "offset", 0), num(p, "count", 20)));
		}
		if(m.equals("groups.getById")){
			int id=num(p, "group_id", null);
			for(JSONObject g:groups)
				if(g.optInt("id")==id) return new JSONArray().put(group(g));
			throw new ApiError(113, "Invalid id");
		}
		if(m.equals("users.get"))
			return new JSONArray().put(user(num(p, "user_ids", null)));
		if(m.equals("friends.getRequests")){
			int offset=num(p, "offset", 0);
			boolean onlyRecs=num(p, "only_recommends", 0)==1;
			for(JSONObject r:requests)
				if(r.optInt("to")==me) items.add(request(r.optInt("from"), r.optString("message", null)));
			ArrayList<Integer> rec=recommends();
			JSONArray recs=new JSONArray();
			for(int i=0;offset==0 && i<rec.size() && (onlyRecs || i<3);i++) recs.put(request(rec.get(i), null));
			return obj("count", items.size(), "items", onlyRecs ? new JSONArray() : page(items, offset, num(p, "count", 20)),
					"recommends", recs, "recommends_count", rec.size());
		}
		if(m.equals("friends.add")){
			int id=num(p, "user_id", null), i=findRequest(id, me);
			user(id); // checks the id
			if(i>=0){ // accept
				requests.remove(i);
				friends.add(new int[]{me, id});
				return 2;
			}
			if(id!=me && !friendsOf(me).contains(id) && findRequest(me, id)<0)
				requests.add(obj("from", me, "to", id, "message", p.get("text")));
			return 1;
		}
		if(m.equals("friends.delete")){
			int id=num(p, "user_id", null), i;
			while((i=findRequest(id, me))>=0 || (i=findRequest(me, id))>=0) requests.remove(i);
			for(i=friends.size()-1;i>=0;i--){
				int[] f=friends.get(i);
				if((f[0]==me && f[1]==id) || (f[0]==id && f[1]==me)) friends.remove(i);
			}
			return 1;
		}
		if(m.equals("friends.deleteAllRequests")){
			for(int i=requests.size()-1;i>=0;i--)
				if(requests.get(i).optInt("to")==me) requests.remove(i);
			return 1;
		}
		throw new ApiError(3, "Unknown method");
	}

	private JSONObject user(int id) throws ApiError{
		JSONObject u=users.get(id);
		if(u==null) throw new ApiError(113, "Invalid id");
		return obj("id", id, "name", u.optString("name"), "photo", photo("u"+id));
	}

	private JSONObject group(JSONObject g){
		return obj("id", g.optInt("id"), "name", g.optString("name"), "type", g.optInt("type"), "is_closed", g.optInt("is_closed"),
				"start_time", g.optInt("start_time"), "photo", photo("g"+g.optInt("id")));
	}

	private JSONObject request(int id, String message) throws ApiError{
		JSONArray mutual=new JSONArray();
		for(int f:mutual(id)) mutual.put(user(f));
		return obj("user", user(id), "info", users.get(id).optString("info", null), "message", message,
				"mutual_count", mutual.length(), "mutual", mutual);
	}

	private String photo(String name){
		return "http://127.0.0.1:"+port+"/photo/"+name+".png";
	}

	/** A 50x50 PNG of one colour derived from the name. */
	private static byte[] png(String name) throws IOException{
		BufferedImage img=new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int rgb=(name.hashCode()*0x9E3779B1)>>>8;
		for(int y=0;y<50;y++)
			for(int x=0;x<50;x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream buf=new ByteArrayOutputStream();
		ImageIO.write(img, "png", buf);
		return buf.toByteArray();
	}

	private static boolean isMember(JSONObject g, int id){
		JSONArray m=g.optJSONArray("members");
		for(int i=0;m!=null && i<m.length();i++)
			if(m.optInt(i)==id) return true;
		return false;
	}

	private TreeSet<Integer> friendsOf(int id){
		TreeSet<Integer> s=new TreeSet<Integer>();
		for(int[] f:friends)
			if(f[0]==id || f[1]==id) s.add(f[0]==id ? f[1] : f[0]);
		return s;
	}

	/** Common friends of me and id, by id. */
	private TreeSet<Integer> mutual(int id){
		TreeSet<Integer> s=friendsOf(me);
		s.retainAll(friendsOf(id));
		return s;
	}

	private int findRequest(int from, int to){
		for(int i=0;i<requests.size();i++)
			if(requests.get(i).optInt("from")==from && requests.get(i).optInt("to")==to) return i;
		return -1;
	}

	/** Non-friends of me with no request either way and a mutual friend: most mutual friends first, then by id. */
	private ArrayList<Integer> recommends(){
		ArrayList<Integer> ids=new ArrayList<Integer>();
		for(int id:users.keySet())
			if(id!=me && !friendsOf(me).contains(id) && findRequest(id, me)<0 && findRequest(me, id)<0 && mutual(id).size()>0) ids.add(id);
		Collections.sort(ids, new Comparator<Integer>(){
			public int compare(Integer a, Integer b){
				int d=mutual(b).size()-mutual(a).size();
				return d!=0 ? d : a.compareTo(b);
			}
		});
		return ids;
	}

	private static JSONArray page(List<JSONObject> all, int offset, int count){
		int from=Math.max(0, Math.min(offset, all.size()));
		return new JSONArray(all.subList(from, Math.max(from, Math.min(offset+count, all.size()))));
	}

	/** A JSONObject from key, value pairs; null values are left out. */
	private static JSONObject obj(Object... kv){
		try{
			JSONObject o=new JSONObject();
			for(int i=0;i<kv.length;i+=2) o.putOpt((String) kv[i], kv[i+1]);
			return o;
		}catch(Exception x){
			throw new RuntimeException(x);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException{
		HashMap<String, String> p=new HashMap<String, String>();
		for(String pair:text(ex.getRequestBody()).split("&")){
			int eq=pair.indexOf('=');
			if(eq>0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq+1), "UTF-8"));
		}
		return p;
	}

	private static String str(Map<String, String> p, String key) throws ApiError{
		String v=p.get(key);
		if(v==null || v.length()==0) throw new ApiError(100, "Missing parameter: "+key);
		return v;
	}

	/** An int parameter; a null default means it is required. */
	private static int num(Map<String, String> p, String key, Integer def) throws ApiError{
		return def!=null && !p.containsKey(key) ? def : Integer.parseInt(str(p, key).trim());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out=ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String text(InputStream in){
		Scanner s=new Scanner(in, "UTF-8").useDelimiter("\\A");
		String t=s.hasNext() ? s.next() : "";
		s.close();
		return t;
	}
}
