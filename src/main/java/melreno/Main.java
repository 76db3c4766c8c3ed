/*
 * Builds a book directory's XML sources into one of six outputs, chosen with the -t option: a
 * single HTML page, chunked HTML, CHM, PDF, a site or a wiki. main first unpacks every zip in
 * docs/zips into a cache directory if the cache is missing or empty. It then reads the book's
 * config.kv into a string map and runs one pipeline: prepare the output directory, copy configured
 * files, patch the cached stylesheets, run an XSLT transform, and for some types zip the result
 * and write checksums. The cache is shared state, because replaceHeader and replaceWhitespace edit
 * its files in place and those edits stay until -c deletes it. Each pipeline reads keys prefixed
 * by its type name, such as chm.outdir or pdf.xsl.
 */
package melreno;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.fop.fonts.apps.TTFReader;
import org.zoeey.loader.FieldMap;
import org.zoeey.loader.FieldMapper;
import org.zoeey.util.EncryptHelper;
import org.zoeey.util.EnvInfo;
import org.zoeey.util.FileHelper;
import org.zoeey.util.KeyValueFile;
import org.zoeey.util.OptionHelper;
import org.zoeey.util.StringHelper;
import org.zoeey.util.TextFileHelper;
import org.zoeey.util.TimeMeasurer;
import org.zoeey.util.ZipHelper;

/**
 * Holds only static members; main turns the -t option into one of the type codes below and
 * branches on it once.
 */
public class Main {

    /**
     * main only ever assigns one of these codes to its type variable, so the switch's default
     * branch is never reached.
     */
    public static final int HTML_SINGLE = 1;
    public static final int HTML = 2;
    public static final int CHM = 3;
    public static final int PDF = 5;
    public static final int SITE = 6;
    public static final int WIKI = 7;
    /**
     * Separator printed before each stage's console output, so the stages can be told apart in a
     * long run log.
     */
    public static final String boundary = "-----------------------------------";

    /**
     * Describes the -h, -c, -t and -b options that main checks. The -t text lists chm, html,
     * single and wiki, while main also matches pdf and site.
     */
    public static void printHelp() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(boundary);
        strBuilder.append("\nZoeey Doc help:\n\n");

        strBuilder.append("-h/--help :\n\t 打印此文档。 \n\n");
        strBuilder.append("-c/--clean :\n\t 清理缓存文件。 \n\n");
        strBuilder.append("-t/--type :\n\t 转换目标类型（chm,html,single/singlehtml,wiki），默认为 chm。 \n\n");
        strBuilder.append("-b/--book :\n\t 文档目录。 文件配置文件为文件路径+\".config.kv\" \n\n");
        System.out.println(strBuilder.toString());
    }

    /**
     * Runs one build per call and prints progress for each step. Exceptions from any step leave
     * main. The elapsed time is printed only after the switch finishes, so the help, clean and
     * missing-book paths return without a timing line.
     */
    public static void main(String[] args) throws Exception {
        TimeMeasurer tm = new TimeMeasurer();
        tm.start();
        OptionHelper optHelper = new OptionHelper(args);
        // Extraction cache shared by every run; -c deletes it and the next run fills it again from
        // docs/zips.
        File cacheDir = new File("docs/zips/cache");
        // Help is checked first, so with -h and -c together only the help text is printed and
        // nothing is deleted.
        if (optHelper.hasOpt("h", "help")) {
            printHelp();
            return;
        }
        // Cleaning returns right after the delete, so -c never builds; the following run finds the
        // cache gone and extracts again.
        if (optHelper.hasOpt("c", "clean")) {
            System.out.println(boundary);
            System.out.println("清理中……");
            FileHelper.tryDelete(cacheDir, true);
            System.out.println("清理完毕。");
            return;
        }

        // Extraction runs only when the cache is absent or has no entries. Edits made to cached
        // files by replaceHeader or replaceWhitespace therefore survive between runs, and a
        // changed zip in docs/zips is picked up only after -c.
        if (!cacheDir.exists() || cacheDir.list().length == 0) {
            System.out.println(boundary);
            System.out.println("释放文件：");
            FileHelper.tryMakeDirs(cacheDir);
            File zips = new File("docs/zips");
            // Each file in docs/zips whose name ends with .zip is unpacked into the same cache
            // directory, so the entries of all archives share one tree.
            for (File zip : zips.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".zip");
                }
            })) {
                System.out.print("释放：");
                System.out.println(zip.getName());
                ZipHelper.unzip(zip, cacheDir);
            }
            System.out.println("释放完成。");
        }
        System.out.println(boundary);
        System.out.print("生成类型：");
        // With no -t the type becomes CHM and no label follows the prompt. An unmatched -t value
        // leaves the HTML default, also without a label. Matching ignores case, so -t PDF and -t
        // pdf pick the same type.
        int type = HTML;
        if (!optHelper.hasOpt("t", "type")) {
            type = CHM;
        } else {
            String _type = optHelper.getOpt("t", "type");
            if ("html".equalsIgnoreCase(_type)) {
                type = Main.HTML;
                System.out.println("Html");
            } else if ("single".equalsIgnoreCase(_type) || "singlehtml".equalsIgnoreCase(_type)) {
                type = Main.HTML_SINGLE;
                System.out.println("Single html");
            } else if ("chm".equalsIgnoreCase(_type)) {
                type = Main.CHM;
                System.out.println("Chm");
            } else if ("pdf".equalsIgnoreCase(_type)) {
                type = Main.PDF;
                System.out.println("Pdf");
            } else if ("site".equalsIgnoreCase(_type)) {
                type = Main.SITE;
                System.out.println("Site");
            } else if ("wiki".equalsIgnoreCase(_type)) {
                type = Main.WIKI;
                System.out.println("Wiki");
            }

        }

        // Every type needs the book directory; without -b main prints an example and exits before
        // any configuration is read.
        if (!optHelper.hasOpt("b", "book")) {
            System.out.println("请输入目标文件夹。如： -b docs/books/zoeey");
            return;
        }
        File targetDir = new File(optHelper.getOpt("b", "book"));
        // The configuration is always config.kv directly inside the book directory; for -b
        // docs/books/zoeey it is the absolute form of docs/books/zoeey/config.kv.
        File targetConfig = new File(targetDir.getAbsolutePath() + "/config.kv");

        if (!targetDir.exists() || !targetConfig.exists()) {

            System.out.println("请输入目标文件夹不存在或配置文件不存在：");
            System.out.println(targetDir.getAbsolutePath());
            System.out.println(targetConfig.getAbsolutePath());
            return;
        }

        // All pipeline settings come from this map. A key that config.kv lacks comes back as null,
        // and that null is what reaches File or Xalan.
        Map<String, String> config = KeyValueFile.toMap(targetConfig);

        // The entries are retyped with Object values before FieldMapper sees them; fieldMap is
        // used only for the copy and target groups handed to copyFiles.
        Map<String, Object> objMap = new HashMap<String, Object>();
        objMap.putAll(config);
        FieldMap<String, Object> fieldMap = FieldMapper.toFieldMap(objMap.entrySet());

        // Sets a JVM-wide property that Xerces reads to choose its parser configuration. The
        // XInclude configuration makes xi:include elements in the sources be merged while parsing.
        // It is set before the switch so that every transform below parses with it.
        System.setProperty("org.apache.xerces.xni.parser.XMLParserConfiguration",
                "org.apache.xerces.parsers.XIncludeParserConfiguration");
        String lockFile;
        String zip;
        switch (type) {
            case HTML_SINGLE:
                //输出目录
                File singleDir = new File(config.get("single.outdir"));

                //创建及删除输出文件夹
                FileHelper.tryMakeDirs(singleDir);
                // The delete runs after the mkdir, so it is always handed a path that was just
                // ensured to exist. The copy and the transform then write into this location.
                FileHelper.tryDelete(singleDir, true);
                //拷贝文件。
                copyFiles(fieldMap.getMap("single.copy"), fieldMap.getMap("single.target"));

                //修改公共文件。
                replaceHeader(cacheDir, config.get("single.header"));


                // Runs the Xalan command-line processor inside this JVM: single.in through
                // single.xsl with the HTML output method, written straight to single.file. Unlike
                // the chunked types, no base.dir parameter is passed.
                org.apache.xalan.xslt.Process.main(new String[]{"-in",
                    config.get("single.in"), "-xsl",
                    config.get("single.xsl"), "-out",
                    config.get("single.file"), "-html"
                });
                zip = config.get("single.zip");
                // Zipping is optional; a missing or empty single.zip skips both the archive and
                // the checksum step.
                if (null != zip && zip.length() > 0) {//压缩
                    System.out.println(boundary);
                    System.out.print("压缩文件：");
                    System.out.println(zip);
                    ZipHelper.zip(singleDir, new File(zip));
                    System.out.println("压缩完毕。");

                    // The filter always returns false, so listFiles serves only to visit files,
                    // and each .zip found in the output directory gets a checksum file beside it.
                    FileHelper.listFiles(singleDir, false, new FileFilter() {

                        @Override
                        public boolean accept(File zipFile) {
                            if (zipFile.getName().endsWith(".zip")) {
                                try {
                                    System.out.println(boundary);
                                    String filePath = zipFile.getPath();
                                    String fileName = zipFile.getName();
                                    // For out.zip the sidecar is out.zip.checksum. It holds three
                                    // lines joined by the platform line separator: the word
                                    // checksum, md5: with the MD5 result, and sha1: with the SHA-1
                                    // result.
                                    File checksum = new File(filePath + ".checksum");
                                    StringBuilder strBuilder = new StringBuilder();
                                    strBuilder.append("checksum");
                                    strBuilder.append(EnvInfo.getLineSeparator());
                                    strBuilder.append("md5:");
                                    strBuilder.append(EncryptHelper.md5(zipFile));
                                    strBuilder.append(EnvInfo.getLineSeparator());
                                    strBuilder.append("sha1:");
                                    strBuilder.append(EncryptHelper.sha1(zipFile));
                                    TextFileHelper.write(checksum, strBuilder.toString());
                                    System.out.println(fileName + " 校验码生成完毕：");
                                    System.out.println(strBuilder.toString());
                                } catch (IOException ex) {
                                    // A failure for one archive is only logged, so the remaining
                                    // files are still visited and main goes on.
                                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            return false;
                        }
                    });


                }
                break;
            case HTML:

                //输出目录
                File htmlDir = new File(config.get("html.outdir"));
                //处理中锁文件。
                lockFile = htmlDir.getAbsolutePath() + "/lock";
                //创建及删除输出文件夹
                FileHelper.tryMakeDirs(htmlDir);
                FileHelper.tryDelete(htmlDir, true);
                //拷贝文件。
                copyFiles(fieldMap.getMap("html.copy"), fieldMap.getMap("html.target"));

                //修改公共文件。
                replaceHeader(cacheDir, config.get("html.header"));

                // The transform's own output goes to a file named lock inside the output
                // directory, and the stylesheet gets that directory as the base.dir parameter. The
                // lock file is removed as soon as the transform returns.
                org.apache.xalan.xslt.Process.main(new String[]{"-in",
                    config.get("html.in"), "-xsl",
                    config.get("html.xsl"), "-out",
                    lockFile, "-param",
                    "base.dir=" + htmlDir.getAbsolutePath(),
                    "-html"
                });

                //删除锁文件
                FileHelper.tryDelete(new File(lockFile));
                zip = config.get("html.zip");
                // Same optional zip step as the single-page type, keyed on html.zip.
                if (null != zip && zip.length() > 0) {//压缩
                    System.out.println(boundary);
                    System.out.print("压缩文件：");
                    System.out.println(zip);
                    ZipHelper.zip(htmlDir, new File(zip));
                    System.out.println("压缩完毕。");

                    // Checksums are written only for .zip files found in htmlDir; if html.zip
                    // names a path outside it, that archive gets no checksum.
                    FileHelper.listFiles(htmlDir, false, new FileFilter() {

                        @Override
                        public boolean accept(File zipFile) {
                            if (zipFile.getName().endsWith(".zip")) {
                                try {
                                    System.out.println(boundary);
                                    String filePath = zipFile.getPath();
                                    String fileName = zipFile.getName();
                                    File checksum = new File(filePath + ".checksum");
                                    StringBuilder strBuilder = new StringBuilder();
                                    strBuilder.append("checksum");
                                    strBuilder.append(EnvInfo.getLineSeparator());
                                    strBuilder.append("md5:");
                                    strBuilder.append(EncryptHelper.md5(zipFile));
                                    strBuilder.append(EnvInfo.getLineSeparator());
                                    strBuilder.append("sha1:");
                                    strBuilder.append(EncryptHelper.sha1(zipFile));
                                    TextFileHelper.write(checksum, strBuilder.toString());
                                    System.out.println(fileName + " 校验码生成完毕：");
                                    System.out.println(strBuilder.toString());
                                } catch (IOException ex) {
                                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            return false;
                        }
                    });
                }
                break;
            // CHM keeps its lock file until the HTML Help compiler has run on every project, then
            // checksums the .chm files. Its transform also routes both URI and entity lookups
            // through the Apache catalog resolver, so stylesheet references resolve through XML
            // catalogs.
            case CHM:
                //输出目录
                File chmDir = new File(config.get("chm.outdir"));
                //处理中锁文件
                lockFile = chmDir.getAbsolutePath() + "/lock";
                //创建及删除输出文件夹
                FileHelper.tryMakeDirs(chmDir);
                FileHelper.tryDelete(chmDir, true);
                //拷贝
                copyFiles(fieldMap.getMap("chm.copy"), fieldMap.getMap("chm.target"));

                //修改公共文件
                replaceHeader(cacheDir, config.get("chm.header"));
                //Chm相关的
                org.apache.xalan.xslt.Process.main(new String[]{"-in",
                    config.get("chm.in"), "-xsl",
                    config.get("chm.xsl"), "-out",
                    lockFile, "-param",
                    "base.dir=" + chmDir.getAbsolutePath(),
                    "-html", "-URIRESOLVER",
                    "org.apache.xml.resolver.tools.CatalogResolver",
                    "-ENTITYRESOLVER",
                    "org.apache.xml.resolver.tools.CatalogResolver"
                });
                //转换为chm
                FileHelper.listFiles(chmDir, false, new FileFilter() {

                    @Override
                    public boolean accept(File chm) {
                        // Each .hhp project found in chmDir is compiled by the executable named in
                        // chm.hhc. The command line is that path, one space, then the project's
                        // absolute path.
                        if (chm.getName().endsWith(".hhp")) {
                            try {
                                System.out.println(boundary);
                                System.out.println("编译CHM：");
                                System.out.println(chm.getAbsolutePath());
                                String hhcExePath = config.get("chm.hhc");
                                Process process = Runtime.getRuntime().
                                        exec(hhcExePath + " " + chm.getAbsolutePath());
                                // The compiler's standard output is saved beside the project, for
                                // example book.hhp.log for book.hhp. An IOException from starting
                                // or reading the process is logged, and the next project is still
                                // tried.
                                File logFile = new File(chm.getAbsolutePath() + ".log");
                                TextFileHelper.write(logFile, process.getInputStream());

                                System.out.println("编译完成。");
                            } catch (IOException ex) {
                                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        return false;
                    }
                });


                //删除锁文件
                FileHelper.tryDelete(new File(lockFile));

                //chm生成校验码
                FileHelper.listFiles(chmDir, false, new FileFilter() {

                    @Override
                    public boolean accept(File chm) {
                        // Only .chm files in chmDir get checksums, in the same three-line format
                        // used for the zip archives.
                        if (chm.getName().endsWith(".chm")) {
                            try {
                                System.out.println(boundary);
                                String filePath = chm.getPath();
                                String fileName = chm.getName();
                                File checksum = new File(filePath + ".checksum");
                                StringBuilder strBuilder = new StringBuilder();
                                strBuilder.append("checksum");
                                strBuilder.append(EnvInfo.getLineSeparator());
                                strBuilder.append("md5:");
                                strBuilder.append(EncryptHelper.md5(chm));
                                strBuilder.append(EnvInfo.getLineSeparator());
                                strBuilder.append("sha1:");
                                strBuilder.append(EncryptHelper.sha1(chm));
                                TextFileHelper.write(checksum, strBuilder.toString());
                                System.out.println(fileName + " 校验码生成完毕：");
                                System.out.println(strBuilder.toString());
                            } catch (IOException ex) {
                                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        return false;
                    }
                });

                break;
            case PDF:
                // The PDF pipeline calls no replaceHeader. Instead it prepares font metric files
                // and rewrites non-breaking spaces in the cached stylesheets before FOP renders
                // pdf.in through pdf.xsl.
                File pdfDir = new File(config.get("pdf.outdir"));
                //创建及删除输出文件夹
                FileHelper.tryMakeDirs(pdfDir);
                FileHelper.tryDelete(pdfDir, true);
                //拷贝文件。
                copyFiles(fieldMap.getMap("pdf.copy"), fieldMap.getMap("pdf.target"));

                //生成字体
                File[] fonts = null;
                //检查字体目录。
                String fontDir = "docs/zips/cache/fonts/";
                // Fonts are read from the extracted cache, so they must come from a zip in
                // docs/zips. A name qualifies when .ttf or .ttc occurs after its first character:
                // simsun.ttc passes, a bare .ttf does not.
                fonts = new File(fontDir).listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        return name.indexOf(".ttf") > 0 || name.indexOf(".ttc") > 0;
                    }
                });



                String fontName = null;
                //创建字体
                System.out.println(boundary);
                System.out.println("生成字体描述文件：");
                File fontXml = null;
                // Metric XML is made once per font and reused when present, so deleting that XML
                // or running -c makes TTFReader run again for the font.
                for (File font : fonts) {
                    fontName = font.getName();
                    // The cut index is the last dot, which the filter guarantees lies past the
                    // first character. The resulting name becomes both the XML file name and the
                    // -ttcname passed to TTFReader.
                    fontName = StringHelper.subString(fontName, 0, fontName.lastIndexOf('.'));
                    // fontDir already ends with a slash, so the path has a doubled slash before
                    // the file name, as in docs/zips/cache/fonts//name.xml.
                    fontXml = new File(fontDir + "/" + fontName + ".xml");
                    if (fontXml.exists()) {
                        System.out.print("已存在字体：");
                        System.out.println(fontName);
                    } else {
                        System.out.print("字体：");
                        System.out.println(fontName);
                        System.out.print("字体文件：");
                        System.out.println(font.getAbsolutePath());
                        System.out.print("描述文件：");
                        System.out.println(fontXml.getAbsolutePath());
                        TTFReader.main(new String[]{"-ttcname", fontName,
                                    font.getAbsolutePath(), fontXml.getAbsolutePath()
                                });
                    }
                }

                //替换非正常空格
                replaceWhitespace(cacheDir);
                //生成pdf
                File xmlFile = new File(config.get("pdf.in"));
                File xslFile = new File(config.get("pdf.xsl"));
                File pdfFile = new File(config.get("pdf.pdf"));
                FileHelper.tryMakeDirs(targetDir);
                System.out.println(boundary);
                System.out.print("生成PDF：");
                System.out.println(pdfFile);
                // The FOP configuration named by pdf.fop is loaded before the user agent is
                // created. The base URL is the book directory, so relative resources in the
                // formatting objects resolve against it.
                FopFactory fopFactory = FopFactory.newInstance();
                fopFactory.setUserConfig(config.get("pdf.fop"));
                fopFactory.setBaseURL(targetDir.getAbsolutePath());
                FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
                // The stream is buffered and closed in the finally block, so the PDF is flushed
                // even when a transform throws; the exception still leaves main.
                OutputStream out = new FileOutputStream(pdfFile);
                out = new BufferedOutputStream(out);
                try {
                    Fop fop;
                    fop = fopFactory.newFop(MimeConstants.MIME_PDF, foUserAgent, out);

                    // 设置XSLT转换处理器
                    TransformerFactory factory = TransformerFactory.newInstance();
                    Transformer transformer;

                    transformer = factory.newTransformer(new StreamSource(xslFile));

                    // 设置将转换输出传递给FOP
                    Source src = new StreamSource(xmlFile);
                    // The stylesheet output is first written to a standalone file beside the PDF,
                    // for example book.pdf.fo for book.pdf, which stays on disk after the run. The
                    // same source and transformer are then run a second time.
                    String tempFoFile = pdfFile.getAbsolutePath() + ".fo";
                    OutputStream foOut = new FileOutputStream(tempFoFile);
                    Result foRes = new StreamResult(foOut);
                    transformer.transform(src, foRes);
                    foOut.close();

                    //  设置FOP对象XSLTDTransformer的输出传递
                    Result res = new SAXResult(fop.getDefaultHandler());

                    // 开始转换
                    transformer.transform(src, res);

                } finally {
                    out.close();
                }

                // Checksums are written only for .pdf files in pdfDir; if pdf.pdf names a file
                // elsewhere, that file gets none.
                FileHelper.listFiles(pdfDir, false, new FileFilter() {

                    @Override
                    public boolean accept(File pdf) {
                        if (pdf.getName().endsWith(".pdf")) {
                            try {
                                System.out.println(boundary);
                                String filePath = pdf.getPath();
                                String fileName = pdf.getName();
                                File checksum = new File(filePath + ".checksum");
                                StringBuilder strBuilder = new StringBuilder();
                                strBuilder.append("checksum");
                                strBuilder.append(EnvInfo.getLineSeparator());
                                strBuilder.append("md5:");
                                strBuilder.append(EncryptHelper.md5(pdf));
                                strBuilder.append(EnvInfo.getLineSeparator());
                                strBuilder.append("sha1:");
                                strBuilder.append(EncryptHelper.sha1(pdf));
                                TextFileHelper.write(checksum, strBuilder.toString());
                                System.out.println(fileName + " 校验码生成完毕：");
                                System.out.println(strBuilder.toString());
                            } catch (IOException ex) {
                                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        return false;
                    }
                });
                break;
            case SITE:
                //输出目录
                File siteDir = new File(config.get("site.outdir"));
                //处理中锁文件。
                lockFile = siteDir.getAbsolutePath() + "/lock";
                //创建及删除输出文件夹
                FileHelper.tryMakeDirs(siteDir);
                FileHelper.tryDelete(siteDir, true);
                //拷贝文件。
                copyFiles(fieldMap.getMap("site.copy"), fieldMap.getMap("site.target"));

                //修改公共文件。
                replaceHeader(cacheDir, config.get("site.header"));

                // Same lock-file transform as the HTML type, configured through the site keys.
                org.apache.xalan.xslt.Process.main(new String[]{"-in",
                    config.get("site.in"), "-xsl",
                    config.get("site.xsl"), "-out",
                    lockFile, "-param",
                    "base.dir=" + siteDir.getAbsolutePath(),
                    "-html"
                });

                //删除锁文件
                FileHelper.tryDelete(new File(lockFile));
                zip = config.get("site.zip");
                // The site archive is zipped, but unlike the other zip steps no checksum file is
                // written for it.
                if (null != zip && zip.length() > 0) {//压缩
                    System.out.println(boundary);
                    System.out.print("压缩文件：");
                    System.out.println(zip);
                    ZipHelper.zip(siteDir, new File(zip));
                    System.out.println("压缩完毕。");
                }
                break;
            case WIKI:

                //输出目录
                File wikiDir = new File(config.get("wiki.outdir"));

                //创建及删除输出文件夹
                FileHelper.tryMakeDirs(wikiDir);
                FileHelper.tryDelete(wikiDir, true);
                //拷贝文件。
                copyFiles(fieldMap.getMap("wiki.copy"), fieldMap.getMap("wiki.target"));


                // The wiki transform writes its direct output to wiki.file instead of a lock file
                // and still passes base.dir. No header patch touches the cached stylesheets for
                // this type.
                org.apache.xalan.xslt.Process.main(new String[]{"-in",
                    config.get("wiki.in"), "-xsl",
                    config.get("wiki.xsl"), "-out",
                    config.get("wiki.file"), "-param",
                    "base.dir=" + wikiDir.getAbsolutePath(),
                    "-html"
                });
                zip = config.get("wiki.zip");
                if (null != zip && zip.length() > 0) {//压缩
                    System.out.println(boundary);
                    System.out.print("压缩文件：");
                    System.out.println(zip);
                    ZipHelper.zip(wikiDir, new File(zip));
                    System.out.println("压缩完毕。");

                }
                break;
            default:

                break;
        }
        // The measured span covers extraction, configuration reading and the whole pipeline, and
        // the result is printed with an ms suffix.
        tm.stop();
        System.out.println(boundary);
        System.out.print("Spend:");
        System.out.print(tm.spend());
        System.out.println("ms");
    }

    /**
     * Copies each configured source to the target stored under the same key in targetMap. A
     * missing source is reported and skipped. An existing target is kept, so a changed source
     * reaches the output only after its target is removed. %SystemRoot% in a source path is
     * replaced by that environment variable, so %SystemRoot%/Fonts/a.ttf with SystemRoot
     * C:\Windows becomes C:\Windows/Fonts/a.ttf.
     */
    private static void copyFiles(Map<String, Object> copyMap, Map<String, Object> targetMap) throws IOException {
        File originalFile = null;
        File targetFile = null;
        String filePath = null;
        for (Map.Entry<String, Object> entry : copyMap.entrySet()) {
            filePath = entry.getValue().toString();
            originalFile = new File(StringHelper.replace(filePath,
                    "%SystemRoot%", System.getenv("SystemRoot")));
            if (originalFile.exists()) {
                // The target is found by the source's key, so the copy and target groups in
                // config.kv must use the same keys.
                targetFile = new File(targetMap.get(entry.getKey()).toString());
                System.out.println("拷贝文件：");
                System.out.print("来源：");
                System.out.println(originalFile.getAbsolutePath());
                System.out.print("目标：");
                System.out.println(targetFile.getAbsolutePath());
                if (!targetFile.exists()) {
                    FileHelper.copy(originalFile, targetFile);
                }
            } else {
                System.out.println("需要拷贝的文件不存在。");
                System.out.println(originalFile.getAbsolutePath());
            }
        }

    }

    /**
     * Patches the html/docbook.xsl of every top-level cache entry whose name starts with
     * docbook-xsl. The generator meta tag gets extra text, followed by the whole content of the
     * header file. The filter returns false for every entry, so listFiles only visits, and a read
     * or write failure is logged for that entry alone.
     */
    private static void replaceHeader(File cacheDir, final String header) {
        cacheDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {

                if (name.startsWith("docbook-xsl")) {
                    try {

                        File docfile = new File(dir.getPath()
                                + "/" + name + "/html/docbook.xsl");
                        String docxsl = TextFileHelper.read(docfile);
                        // The search text ends in V{$VERSION} followed by the closing quote, while
                        // the replacement puts text between those two. Once patched, the file no
                        // longer holds the searched tag, so later runs add nothing, and a changed
                        // header file takes effect only after -c re-extracts the stylesheets.
                        docxsl = StringHelper.replace(docxsl,
                                "<meta name=\"generator\" content=\"DocBook {$DistroTitle} V{$VERSION}\"/>",
                                "<meta name=\"generator\" content=\"DocBook {$DistroTitle} V{$VERSION}"
                                + " / MelreNo http://project.example \"/>"
                                + TextFileHelper.read(new File(header)));
                        TextFileHelper.write(docfile, docxsl);
                    } catch (IOException ex) {
                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Walks the cache and rewrites the selected locale and synopsis files in place, so the change
     * stays in the cache for later runs. Errors for single files are logged and the walk
     * continues; an error from the walk itself is logged and the PDF build goes on.
     */
    private static void replaceWhitespace(File cacheDir) {
        try {
            FileHelper.listFiles(cacheDir, true, new FileFilter() {

                @Override
                public boolean accept(File lang) {

                    String path = lang.getAbsolutePath();
                    // Only the Chinese locale files on a path containing "common", and synop.xsl
                    // on a path containing "fo", are rewritten; indexOf > 0 matches these words
                    // anywhere in the absolute path. Every U+00A0 character and every &#160;
                    // reference becomes a plain space, so a second run changes nothing.
                    if ((path.indexOf("common") > 0 && (path.indexOf("zh_cn.xml") > 0
                            || path.indexOf("zh.xml") > 0
                            || path.indexOf("zh_tw.xml") > 0))
                            || (path.indexOf("fo") > 0 && path.indexOf("synop.xsl") > 0)) {
                        try {
                            String langString = TextFileHelper.read(lang);
                            // replaceAll takes a regular expression, but &#160; holds no
                            // metacharacters, so it matches as plain text.
                            TextFileHelper.write(lang,
                                    langString.replace('\u00A0', ' ').replaceAll("&#160;", "&#32;"));
                        } catch (IOException ex) {
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    // Returning false keeps the listing result empty; rewriting the matched files
                    // is the only effect.
                    return false;
                }
            });
        } catch (IOException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
