// Copies the source roots into one folder for the compilers, leaving out the files named in
// left-out.txt (one line a file: its path from the project root, a tab, the reason). The Kotlin
// compiler has no excludes, so both compilers read this filtered copy.
//   java tools/SourceFilter.java left-out.txt target/filtered-src src/main/java stubs/java
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class SourceFilter {
  public static void main(String[] args) throws IOException {
    Path base = Paths.get("").toAbsolutePath();
    Set<String> left = new HashSet<>();
    for (String line : Files.readAllLines(Paths.get(args[0]))) {
      String path = line.split("\t", 2)[0].trim();
      if (!path.isEmpty() && !path.startsWith("#")) left.add(path);
    }
    Path out = Paths.get(args[1]);
    if (Files.exists(out)) {
      try (Stream<Path> old = Files.walk(out)) {
        for (Path p : old.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
      }
    }
    int copied = 0, skipped = 0;
    for (int i = 2; i < args.length; i++) {
      Path root = Paths.get(args[i]);
      if (!Files.isDirectory(root)) continue;
      List<Path> files;
      try (Stream<Path> s = Files.walk(root)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
      for (Path f : files) {
        String rel = base.relativize(f.toAbsolutePath()).toString().replace('\\', '/');
        if (left.contains(rel)) { skipped++; continue; }
        Path dst = out.resolve(root.relativize(f));
        Files.createDirectories(dst.getParent());
        Files.copy(f, dst);
        copied++;
      }
    }
    System.out.println("[sources] " + copied + " files to compile, " + skipped + " left out (left-out.txt)");
  }
}
