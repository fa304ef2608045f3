/*
 * Copies each file whose name matches one pattern into its own folder under the destination, once
 * for every distinct file name that matches a second pattern. main stores the arguments in static
 * fields, then add walks the source trees to collect the target names into RENAME_LIST. check then
 * walks the same trees again and makes the copies. add must finish on every source directory
 * before check starts, because check reads the completed list.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class DNCostumeRenamer {
	/**
	 * Used with String.matches, so the regex must match the whole file name, not just part of it.
	 */
	private static String MATCH_PATTERN = null;
	private static String RENAME_PATTERN = null;
	private static String SRC_DIR = null;
	private static String SRC_DIR_2 = null;
	private static String DEST_DIR = null;
	
	/**
	 * Holds distinct file names gathered from both source trees. It stays null until main creates
	 * it.
	 */
	private static ArrayList<String> RENAME_LIST = null;
	
	/**
	 * Copies one byte per read/write call, and any existing destination file is overwritten.
	 */
	private static void copy(String src_path, String dest_path) throws Exception {
	    // Byte streams so binary part files are copied unchanged
	    FileInputStream in = new FileInputStream(src_path);
	    FileOutputStream out = new FileOutputStream(dest_path);
	    
	    int c;
	    while ((c = in.read()) != -1)
	      out.write(c);
	    
	    in.close();
	    out.close();
	}
	
	/**
	 * Missing or unreadable paths are skipped silently, and directories are searched recursively.
	 */
	private static void check(File f) {
		if (f.exists() && f.canRead()) {
			if (f.isDirectory()) {
				for (File file : f.listFiles()) {
					check(file);
				}
			} else {		
				String name = f.getName();
				if (name.matches(MATCH_PATTERN)) {
					try {
						// Trim extension
						if (name.indexOf('.') != -1) {
							// Uses lastIndexOf, so "a.b.skn" becomes folder "a.b", and
							// "so_x_body.skn" becomes folder "so_x_body".
							name = name.substring(0, name.lastIndexOf('.'));
						}
						
						File output_dir = new File(DEST_DIR + File.separatorChar + name);
						output_dir.mkdirs();
						
						// With 3 collected names and 2 matching files, this gives 2 folders of 3
						// identical copies each.
						for (String rename : RENAME_LIST) {
							copy(f.getPath(), output_dir.getPath() + File.separatorChar + rename);
						}	
						System.out.println("Renamed: " + name); 
					} catch (Exception e) {
						// A failure is reported for this file only, and the walk continues with
						// the remaining files.
						System.out.println("Failed to rename: " + name);
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Gathers, across whole trees, every file name matching RENAME_PATTERN.
	 */
	private static void add(File f) {
		if (f.exists() && f.canRead()) {
			if (f.isDirectory()) {
				for (File file : f.listFiles()) {
					add(file);
				}
			} else {		
				String name = f.getName();
				if (name.matches(RENAME_PATTERN)) {
					// Because of the linear contains check, a name found in both source trees is
					// stored only once.
					if (!RENAME_LIST.contains(name)) {
						RENAME_LIST.add(name);
					}
				}
			}
		}
	}
	
	private static void print_usage() {
		String program = DNCostumeRenamer.class.getName();
		System.out.println("=====================================================\n"
									  + "Dragon Nest Batch Costume Renamer v2\n"
									  + "\n"
									  + "Usage:\n"
		        				      + "\tjava -jar " + program + " <match_pattern> <rename_pattern> <src_dir> (<src_dir_2>) <dest_dir>\n"
		        				      + "\n"
		        				      + "For example:\n"
		        				      + "\tjava -jar " + program + " \"so_\\w*_body.skn\""
		        				      + " \"so_(normal01|normal02|normal03)_body.skn\""
		        				      + " \".\\Resources\\resource\\char\\player\\sorceress\\parts\""
		        				      + " \".\\Parts\\so_normal\"\n"
		        				      + "\n"
		        				      + "See http://download.oracle.com/javase/6/docs/api/java/util/regex/Pattern.html\n"
		        				      + "for more info on how to write regex patterns.\n"
		        				      + "Optionally use <src_dir_2> for cash shop items.\n"
		        				      + "\n"
		        				      + "~Nightowl\n"
		        				      + "=====================================================");
		// Exits here so main never runs with null patterns or directories.
		System.exit(1);
	}
	
	private static void print_started() {
		System.out.println("=====================================================\n"
							     + "Dragon Nest Batch Costume Renamer v2\n"
							     + "Last updated: 2011/09/05\n"
							     + "~Nightowl\n"
							     + "\n"
							     + "<match_pattern> = " + MATCH_PATTERN + "\n"
							     + "<rename_pattern> = " + RENAME_PATTERN + "\n"
	 						     + "<src_dir> = " + SRC_DIR + "\n"
	 						     + "<src_dir2> = " + SRC_DIR_2 + "\n"
							     + "<dest_dir> = " + DEST_DIR + "\n"
							     + "=====================================================");
	}
	
	private static void print_finished() {
		System.out.println("=====================================================\n"
							     + "Finished renaming files in: " + SRC_DIR + "\n"
		     					 + "and in: " + SRC_DIR_2 + "\n"
							     + "Use pakpack.exe to pack the folders in: " + DEST_DIR + "\n"
							     + "\n"
							     + "Happy modding!\n"
							     + "\n"
							     + "~Nightowl\n"
							     + "=====================================================");
	}
	
	public static void main(String[] args) {
		File src_dir = null;
		File src_dir_2 = null;
		
		// With five arguments the optional second source is fourth and the destination is last;
		// with four, SRC_DIR_2 stays null.
		if (args.length == 5) {
			MATCH_PATTERN = args[0];
			RENAME_PATTERN = args[1];
			SRC_DIR = args[2];
			SRC_DIR_2 = args[3];
			DEST_DIR = args[4];
		} else if (args.length == 4) {
			MATCH_PATTERN = args[0];
			RENAME_PATTERN = args[1];
			SRC_DIR = args[2];
			DEST_DIR = args[3];
		} else {
			print_usage();
		}
			
		// The list is filled from both trees before any copying, so every output folder receives
		// the same set of names.
		RENAME_LIST = new ArrayList<String>();
		src_dir = new File(SRC_DIR);
		add(src_dir);
		
		if (SRC_DIR_2 != null) {
			src_dir_2 = new File(SRC_DIR_2);
			add(src_dir_2);
		}
		
		print_started();
		
		// check runs only after add has finished, since it depends on the full RENAME_LIST.
		check(src_dir);
		if (SRC_DIR_2 != null) {
			check(src_dir_2);
		}
		
		print_finished();
	}
}
