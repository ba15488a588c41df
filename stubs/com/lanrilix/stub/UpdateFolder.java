// Builds the folder that UpdateServer serves (stand-in for the update server's deploy step) from a
// script folder: master_e.dat ("main_<N>_e.dat", no newline), the plain master list main_<N>_e.dat
// (FILE_TYPE,DATA_TYPE,FILE_NAME,FOLDER_PATH,KEY,SIZE per line), _data/<name>/<name>.<key>.bz2 for
// every file, and _data/<name>/<name>.<key>.<oldKey>.dif (bsdiff) for a file that differs from the
// packaged version.
package com.lanrilix.stub;

import io.sigpipe.jbsdiff.Diff;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateFolder {

	/**
	 * @param scripts folder of the scripts to serve
	 * @param packaged folder of the packaged (installed) scripts, or null: files that differ get a .dif
	 * @param out folder to write
	 * @param taskNo version number N of the master list
	 */
	public static void Build(File scripts, File packaged, File out, long taskNo) throws Exception {
		String master = "main_" + taskNo + "_e.dat";
		StringBuilder list = new StringBuilder();
		List<String> paths = new ArrayList<>();
		AddFiles(scripts, "", paths);
		Collections.sort(paths);
		for (String path : paths) {
			File file = new File(scripts, path);
			String name = file.getName();
			String dir = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : ".";
			byte[] bytes = Files.readAllBytes(file.toPath());
			String key = FileKey(file);
			list.append("1,1,").append(name).append(',').append(dir).append(',').append(key).append(',').append(bytes.length).append('\n');

			File data = new File(out, "_data/" + name);
			data.mkdirs();
			try (OutputStream os = new BZip2CompressorOutputStream(new FileOutputStream(new File(data, name + "." + key + ".bz2")))) {
				os.write(bytes);
			}
			File old = packaged == null ? null : new File(packaged, path);
			if (old != null && old.isFile() && !FileKey(old).equals(key)) {
				try (OutputStream os = new FileOutputStream(new File(data, name + "." + key + "." + FileKey(old) + ".dif"))) {
					Diff.diff(Files.readAllBytes(old.toPath()), bytes, os);
				}
			}
		}
		Files.write(new File(out, master).toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(new File(out, "master_e.dat").toPath(), master.getBytes(StandardCharsets.US_ASCII));
	}

	/** The checksum the app computes for a script file (dxf.getFileKey): MD5 of the bytes, lower-case hex. */
	public static String FileKey(File file) throws Exception {
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		return String.format("%032x", new java.math.BigInteger(1, md.digest(Files.readAllBytes(file.toPath()))));
	}

	protected static void AddFiles(File dir, String prefix, List<String> paths) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) AddFiles(f, prefix + f.getName() + "/", paths);
			else paths.add(prefix + f.getName());
		}
	}

	/** UpdateFolder <scripts> <packaged|-> <out> <taskNo> */
	public static void main(String[] args) throws Exception {
		Build(new File(args[0]), args[1].equals("-") ? null : new File(args[1]), new File(args[2]), Long.parseLong(args[3]));
	}
}
