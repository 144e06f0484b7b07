/*
 * Static front for a single pluggable PersistenceProvider. setProvider must run first, because
 * every other call except isProviderSet goes through checkProvider and throws a RuntimeException
 * while no provider is set. read, readList, readMap, openStream and write also log each access, at
 * error level when made on the thread named "main"; exists and isReadable are not logged.
 */
package connection;

import java.io.DataInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Map;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import ch.welvemex.mobile.controller.PersistanceUnsupportedException;

public abstract class Persistence {

	/**
	 * Back end that does the actual storage; exists is forwarded to exists2.
	 */
	public static interface PersistenceProvider {
		boolean exists2(String name);
		Object read(String path, Class type) throws PersistanceUnsupportedException;
		ArrayList readList(String path, Class type) throws PersistanceUnsupportedException;
		void write(String name, Object obj);
		Map readMap(String name) throws PersistanceUnsupportedException;
		DataInputStream openStream(String path) throws PersistanceUnsupportedException;


		public boolean isReadable(String path);
	}

	/**
	 * Runtime retention lets reflection find the annotation.
	 */
	@Retention(RetentionPolicy.RUNTIME)

	
	public static @interface Persisted {
	}
	private static PersistenceProvider provider;

	private static final Logger2 log = LoggerFactory2.getLogger(Persistence.class);

	public static boolean exists(String path){
		checkProvider();
		return provider.exists2(path);
	}

	private static void logAccess(String name, boolean read) {
		if("main".equals(Thread.currentThread().getName())) {

			log.error("Persistence: " + (read ? "Read" : "Write") + " " + name + " on MainThread!");

		}
		else {
			log.debug("Persistence: " + (read ? "Read" : "Write") + " " + name);
		}
	}

	private static void checkProvider() {
		if(provider == null) {
			throw new RuntimeException("No SocketProvider available!!!");
		}
	}

	public static boolean isReadable(String path){
		checkProvider();
		return provider.isReadable(path);
	}

	/** Returns a stream to read from */
	public static DataInputStream openStream(String path) throws PersistanceUnsupportedException {
		// Access is logged before the provider check, so a call that then fails is still logged.
		logAccess(path, true);
		checkProvider();
		return provider.openStream(path);
	}

	public static boolean isProviderSet(){
		return provider != null;
	}

	/** Reads the persisted data of the object with the given path and returns it */
	@SuppressWarnings("unchecked")
	public static Object read(String path, Class clazz) throws PersistanceUnsupportedException {
		logAccess(path, true);
		checkProvider();
		return provider.read(path, clazz);
	}

	@SuppressWarnings("unchecked")
	public static ArrayList readList(String path, Class clazz) throws PersistanceUnsupportedException {
		logAccess(path, true);
		checkProvider();
		return provider.readList(path, clazz);
	}

	public static Map readMap(String path) throws PersistanceUnsupportedException {
		logAccess(path, true);
		checkProvider();
		return provider.readMap(path);
	}

	/**
	 * A null provider is rejected; a later call replaces the current one.
	 */
	public static void setProvider(PersistenceProvider provider) {
		if(provider == null) {
			throw new IllegalArgumentException("provider mustn't be null!!!");
		}
		Persistence.provider = provider;
	}

	public static void write(String path, Object obj) {
		logAccess(path, false);
		checkProvider();
		provider.write(path, obj);
	}
}
