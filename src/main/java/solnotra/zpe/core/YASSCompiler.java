package solnotra.zpe.core;

import solnotra.zpe.exceptions.CompileException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YASSCompiler {

  public CompilerFunction global;
  public List<CompilerFunction> functionList = new ArrayList<>();

  public YASSCompiler() {
  }

  public IAST compile(String code) throws CompileException {
    throw new UnsupportedOperationException("not written yet");
  }

  public Pair compile(String code, String outFile, CompileDetails details, boolean isApplication) throws CompileException {
    throw new UnsupportedOperationException("not written yet");
  }

  public Pair compile(String code, String outFile, CompileDetails details, boolean isApplication, String passcode, String[] includeFiles) throws CompileException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static class CompileDetails {
    public String name;
    public String author;

    public CompileDetails() {
    }
  }

  public static class CompilerFunction extends HashMap<String, Object> {

    public CompilerFunction(YASSCompiler basis) {
      throw new UnsupportedOperationException("not written yet");
    }

    public void setVariable(String name, Object value) {
      throw new UnsupportedOperationException("not written yet");
    }
  }

  public static class CompilerConstant {
    public Object value;
  }

  public static class YASSCompiledExecutable {
    public String name;

    public String getAuthor() {
      throw new UnsupportedOperationException("not written yet");
    }

    public String getCompilerVersion() {
      throw new UnsupportedOperationException("not written yet");
    }

    public long getCompiledTime() {
      throw new UnsupportedOperationException("not written yet");
    }
  }
}
