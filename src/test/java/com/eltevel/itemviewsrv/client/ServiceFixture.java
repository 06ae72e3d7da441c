/*
 * Starts one memcached process on a free port and one ItemApiStub server that reads
 * stubs/items.json. It then writes a copy of itemclient.properties pointed at both, and get()
 * hands this single instance to every test.
 */
package com.eltevel.itemviewsrv.client;

import itemapistub.ItemApiStub;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.commons.io.FileUtils;

/**
 * A memcached process of its own on 127.0.0.1 and the item API stand-in, started once for the tests, and the
 * sample client config pointed at them.
 */
public class ServiceFixture {
	private static ServiceFixture instance;

	public final ItemApiStub stub;
	/** the tests' own look into the cache */
	public final MemcachedClient memcached;
	public final String configUrl;

	public static synchronized ServiceFixture get() throws Exception {
		if (instance == null) {
			instance = new ServiceFixture();
		}
		return instance;
	}

	private ServiceFixture() throws Exception {
		// Port 0 lets the operating system pick a free port; the socket is closed so that
		// memcached can bind to it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// The -U 0 option turns UDP off, and the shutdown hook destroys the process when the JVM
		// exits.
		final Process process = new ProcessBuilder("memcached", "-l", "127.0.0.1", "-p", String.valueOf(port), "-U", "0",
				"-u", "root").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				process.destroy();
			}
		});
		// Tries to connect every 50 ms and rethrows the failure on attempt 101, about five seconds
		// in.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
		String addr = "127.0.0.1:" + port;
		stub = new ItemApiStub(0, addr, new File("stubs/items.json"));
		// The text is replaced literally, so the template must contain both default addresses
		// exactly as written here.
		String config = FileUtils.readFileToString(new File("src/main/webapp/itemclient.properties"), "UTF-8")
				.replace("127.0.0.1:8090", "127.0.0.1:" + stub.getPort()).replace("127.0.0.1:11211", addr);
		File file = File.createTempFile("itemclient", ".properties");
		file.deleteOnExit();
		FileUtils.writeStringToFile(file, config, "UTF-8");
		configUrl = file.toURI().toString();
		memcached = new XMemcachedClientBuilder(AddrUtil.getAddresses(addr)).build();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + stub.getPort() + path;
	}
}
