package solnotra.zpe.core;

import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.NoEntryPointException;
import solnotra.zpe.exceptions.NonExecutableFileException;
import solnotra.zpe.exceptions.PasswordException;
import solnotra.zpe.interfaces.ZPEType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZPERuntimeEnvironment {

  public ZPEFunction globalFunction;
  public List<ZPEFunction> callStack = new ArrayList<>();

  public ZPERuntimeEnvironment() {
    throw new UnsupportedOperationException("not written yet");
  }

  public ZPERuntimeEnvironment(int permissionLevel) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void addSystemVariable() {
    throw new UnsupportedOperationException("not written yet");
  }

  public ZPEType runCode(String code, ZPEType[] params) throws CompileException, ExitHalt, BreakPointHalt {
    throw new UnsupportedOperationException("not written yet");
  }

  public ZPEType runApplication(String path, ZPEType[] params, String passcode) throws IOException, PasswordException, NoEntryPointException, NonExecutableFileException, BreakPointHalt, ExitHalt {
    throw new UnsupportedOperationException("not written yet");
  }

  public ZPEType interpret(String code, ZPEType[] params) throws CompileException, BreakPointHalt, ExitHalt {
    throw new UnsupportedOperationException("not written yet");
  }

  public byte[] parseToBytes(String code) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void openCompiledFile(String file, String passcode) {
    throw new UnsupportedOperationException("not written yet");
  }

  public void printCodeTree(String code) throws CompileException {
    throw new UnsupportedOperationException("not written yet");
  }

  public YASSCompiler.YASSCompiledExecutable readCompiledApplication(String path) {
    throw new UnsupportedOperationException("not written yet");
  }
}
