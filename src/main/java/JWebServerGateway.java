import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JWebServerGateway allows a web client to communicate with a JDataServer over
 * HTTP. The client's data request is written to this gateway, which passes
 * this onto the JDataServer and the reply is passed back to the client.
 */
public class JWebServerGateway extends HttpServlet {
  private int[] nFactor;

  private int nServerPort = 1150;

  private String logFileName = "";

  private String sLastRequest;

  private String sStartedAt;

  private String sLastException;

  private int nExceptions;

  private String sVersion = "1.9";

  private int totalMessagesProcessed;

  private String serverName;

  /**
   * Logging is on only when a non-empty log file name is set.
   */
  private boolean isLogging() {
    return (logFileName != null && logFileName.length() > 0);
  }

  /* display gateway status to client */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    java.io.PrintWriter out;

    response.setContentType("text/html");
    out = response.getWriter();

    out.println("<html>");
    out.println("<head><title>JWebServerGateway</title></head>");
    out.println("<body>");
    out.println("<h1>JWebServerGateway</h1>");
    out.println("<hr><font face='arial'>");
    out.println("Version:" + sVersion);
    out.println("<br>Server time:" + new Date().toString());
    out.println("<br>Gateway started at:" + sStartedAt);
    out.println("<br>Last gateway request at:" + sLastRequest);
    out.println("<hr>Client messages processed:" + totalMessagesProcessed);
    out.println("<hr>Exception count:" + nExceptions);
    if (sLastException != null) {
      out.println("<br>Last exception:" + sLastException);
    }

    out.println("<hr>Expecting server on machine:" + serverName + ", port:"
        + nServerPort);

    if (isLogging()) {
      out.println("<br>Logging to:" + logFileName);
    }

    out.println("<hr><font size='1'>Copyright (c) 1997-2014 Example Corp. All rights reserved.");

    out.println("</body></html>");

  } // doGet

  /* utility routine to read bytes in from some input stream */
  private void readBytes(String msg, InputStream st, byte[] b) throws IOException {
    // Returns only once b is full, or throws if the stream ends first; an empty array needs no
    // read.
    int nRead = 0;

    int nTotal = b.length;

    // A single read may return fewer bytes than requested,
    // so read until we have all required bytes.
    while (nRead < nTotal) {

      try {
        int w = st.read(b, nRead, nTotal - nRead);

        if (w < 0) {
          throw new IOException(msg + ", Premature end of stream read");
        }

        nRead = nRead + w;
      } catch (IOException e) {
        throw (e);
      }
    } // end loop

  } // end readbytes

  /* read a message body of the given length, growing storage as bytes arrive */
  private byte[] readMessage(String msg, InputStream st, int nTotal) throws IOException {
    // Reads in chunks of at most 8192 bytes, so storage grows with the bytes that actually arrive
    // rather than with the declared length.
    int nChunk = Math.min(nTotal, 8192);
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(nChunk);
    byte[] buf = new byte[nChunk];
    int nRead = 0;
    while (nRead < nTotal) {
      int w = st.read(buf, 0, Math.min(buf.length, nTotal - nRead));
      if (w < 0) {
        throw new IOException(msg + ", Premature end of stream read");
      }
      bytes.write(buf, 0, w);
      nRead = nRead + w;
    }
    return bytes.toByteArray();
  }

  /** Receive data from client and write	result to client
	 */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    OutputStream outStream2Server = null;

    InputStream inStream2Server = null;

    java.net.Socket theSocket = null;

    ServletInputStream inStream2Client = null;

    ServletOutputStream outStream2Client = null;

    sLastRequest = (new Date()).toString();

    // Each stage below runs only if all earlier ones succeeded, so each failure is reported to the
    // client by at most one SendError.
    boolean bOK = true;
    try {
      inStream2Client = request.getInputStream();
      outStream2Client = response.getOutputStream();
    } catch (IOException e) {
      SendError("Get client streams", outStream2Client, e);
      bOK = false;
    }

    try {
      if (bOK) {
        try {
          // Open connection to JDataServer
          theSocket = new java.net.Socket(serverName, nServerPort);

          outStream2Server = theSocket.getOutputStream();
          inStream2Server = theSocket.getInputStream();

        } catch (IOException e1) {
          String sMsg = "Getting server connection for server:" + serverName
              + ", port:" + nServerPort;
          SendError(sMsg, outStream2Client, e1);
          bOK = false;
        }
      }

      if (bOK) {
        byte[] bytJDSMsgLenMsg = null; // msg len msg
        byte[] bJDSMsg = null; // msg body
        byte[] messagesProcessed = null;

        int OutgoingMsgLen = 0;
        try {
          bytJDSMsgLenMsg = new byte[4];
          String sJDSMsg = "Reading client msg length";
          Log("---" + sJDSMsg);
          readBytes(sJDSMsg, inStream2Client, bytJDSMsgLenMsg);

          // Find out how big the message is
          OutgoingMsgLen = BytesToInt(bytJDSMsgLenMsg, 0);
          Log("Read client msg length. Msg size is:" + OutgoingMsgLen);

          // The length counts its own 4 bytes, so 4 means an empty body; anything smaller, including
          // a negative value, is rejected.
          if (OutgoingMsgLen < 4) {
            throw new IOException(sJDSMsg + ", Invalid msg length:" + OutgoingMsgLen);
          }

          // The -4 is because the 4 returned includes the length of the
          // fixed int, ie itself as a message.

          OutgoingMsgLen = OutgoingMsgLen - 4; // adjust length

          int nContentLength = request.getContentLength();
          // getContentLength is -1 when unknown, which skips the check; otherwise the body may not
          // exceed the request minus the 4-byte prefix.
          if (nContentLength >= 0 && OutgoingMsgLen > nContentLength - 4) {
            throw new IOException(sJDSMsg + ", Msg length exceeds request size:"
                + OutgoingMsgLen);
          }

          sJDSMsg = "Reading client msg body";
          // Go & read the bytes of the msg
          bJDSMsg = readMessage(sJDSMsg, inStream2Client,
              OutgoingMsgLen);

          Log("Read client msg body. Bytes read:" + OutgoingMsgLen);

        } catch (IOException e1) {
          SendError("Read client message", outStream2Client, e1);
          bOK = false;
        }

        if (bOK) {
          try {
            Log("Sending msg to server");
            // The original length prefix is forwarded unchanged, so the server receives the same
            // frame the client sent.
            outStream2Server.write(bytJDSMsgLenMsg);
            outStream2Server.write(bJDSMsg);

            Log("Sent msg to server. Bytes sent:" + OutgoingMsgLen);
            outStream2Server.flush();
          } catch (IOException e) {
            SendError("Send msg to server", outStream2Client, e);
            bOK = false;
          }
        }

        if (bOK) {
          try {
            String sJDSMsg = "Reading msg from server";
            Log(sJDSMsg);

            int nMsgLenInBytes;

            // get messages processed
            messagesProcessed = new byte[4];
            // The server reply is a 4-byte message count, a 4-byte length that includes itself, then
            // the body.
            readBytes(sJDSMsg, inStream2Server, messagesProcessed);
            Log("Messages:" + BytesToInt(messagesProcessed, 0));

            // Read msg size first
            readBytes(sJDSMsg, inStream2Server, bytJDSMsgLenMsg);

            nMsgLenInBytes = BytesToInt(bytJDSMsgLenMsg, 0);

            Log("Message size:" + nMsgLenInBytes);

            // The -4 is because the 4 returned includes the length of the
            // fixed int, ie itself as a message.

            nMsgLenInBytes = nMsgLenInBytes - 4; // adjust length

            // Construct some storage for the returned msg
            bJDSMsg = new byte[nMsgLenInBytes];

            // Go & read the bytes of the returned msg from server
            readBytes(sJDSMsg, inStream2Server, bJDSMsg);

            Log("Read msg from server. Bytes read:" + nMsgLenInBytes);
            OutgoingMsgLen = nMsgLenInBytes;

          } catch (IOException e1) {
            SendError("Read server message", outStream2Client, e1);
            bOK = false;
          }

        } // end if

        if (bOK) {
          try {
            Log("Sending response to client. Bytes:" + OutgoingMsgLen);

            // Send messages processed first
            response.setContentLength(messagesProcessed.length
                + bytJDSMsgLenMsg.length + bJDSMsg.length);
            outStream2Client.write(messagesProcessed);
            outStream2Client.write(bytJDSMsgLenMsg);
            outStream2Client.write(bJDSMsg);
            Log("Sent response to client. Bytes:" + OutgoingMsgLen);
          } catch (IOException e) {
            SendError("Send server message to client", outStream2Client, e);
            bOK = false;
          }
        }
      }

      // Counted for every POST, including failed ones.
      synchronized (this) {
        totalMessagesProcessed++;
      }

      try {
        // Close streams to client
        if (outStream2Client != null) {
          outStream2Client.flush();
          outStream2Client.close();

          inStream2Client.close();
        }
      } catch (IOException e) {
        Error(e.toString());
      }
    } finally {
      try {
        if (theSocket != null) {
          // Close streams to JDataServer
          outStream2Server.close();
          inStream2Server.close();

          // Close socket
          theSocket.close();
        }
        Log("Closed all streams");
      } catch (IOException e) {
        Error(e.toString());
      }
    }

  } // end doPost

  /* report error to client */
  void SendError(String msg, OutputStream out, Exception theException) {

    String details = "Context:" + msg + " Exception:" + theException.toString();

    // Kept for the status page shown by doGet.
    sLastException = details + " at " + new Date().toString();
    synchronized (this) {
      nExceptions++;
    }

    // The error block has 22 header bytes and three 6-byte fields before the text, so the text
    // starts at byte 40. For example, 50 bytes of encoded details give a 90-byte block.
    int nErrorMsgLenPos = 6;

    Error(details);

    if (out != null) {
      try {
        final int nMsgHeaderLen = 22;

        // Write number of messages processed
        byte[] nMessagesProcessed = new byte[4];
        // set message number to 1
        nMessagesProcessed[3] = 1;

        // Always reports one message, ahead of the error block, matching the count-first order of
        // normal replies.
        out.write(nMessagesProcessed);

        byte[] bErrorText = details.getBytes();

        byte[] b0 = new byte[nMsgHeaderLen + 3 * nErrorMsgLenPos + bErrorText.length];

        java.nio.ByteBuffer.wrap(b0).putInt(0, b0.length); // 4 byte length

        // Copy the error text

        System.arraycopy(bErrorText, 0, b0, nMsgHeaderLen + 3 * nErrorMsgLenPos,

        bErrorText.length);

        // also in formatted error data
        java.nio.ByteBuffer.wrap(b0).putInt(nMsgHeaderLen + 2 * nErrorMsgLenPos, bErrorText.length);

        out.write(b0);
      } catch (IOException e) {
        // ignored
      }
    }
  }

  /** return the servlet description */
  public String getServletInfo() {
    return "JWebServerGateway";

  }

  /**
   * Maps -128..-1 to 128..255 so each byte adds as unsigned.
   */
  private int toUnsigned(byte b) {
    return ((b < 0) ? (256 + b) : b);

  }

  /**
   * Reads four bytes big-endian from offset, e.g. 00 00 01 02 gives 258; FF FF FF FF wraps to -1.
   * Null or short arrays give 0.
   */
  private int BytesToInt(final byte[] b, final int offset) {

    // positions of the following factors in nFactor
    int dwoffset[] = {0, 1, 2};
    int dw = 0;
    if (b == null) {
      return 0;
    }
    if (b.length < offset + 4) {
      return 0;
    }

    // start at most significant byte end and to memory pos in Int
    int dwFactorPos = 3;
    // Factor positions run 3, 2, 1, 0, so b[offset] gets the largest factor.
    for (int i = 0; i < 4; i++) { // 4 bytes in Integer
      dw = dw + toUnsigned(b[offset + i]) * nFactor[dwFactorPos];
      if (i <= 2) {
        dwFactorPos = dwoffset[2 - i]; // adjust factor to next pos.
      }

    }
    return dw;
  }

  public void init(ServletConfig config) throws ServletException { /* initialization */
    sLastRequest = "<None>";
    sStartedAt = (new Date()).toString();
    String sServerName = config.getInitParameter("serverName");
    if (((sServerName != null) && (sServerName.length() != 0))) {
      this.serverName = sServerName;
    } else {
      this.serverName = "127.0.0.1";
    }

    // "jdataserverPort" is preferred over "serverPort"; with neither, the default 1150 stays.
    String num = config.getInitParameter("jdataserverPort");

    if (num == null) {
      num = config.getInitParameter("serverPort");
    }

    if (num != null) {
      nServerPort = (new Integer(num)).intValue();
    }

    // If logging is turned on then the file JWebServerGateway.txt will
    // get written.
    String s = config.getInitParameter("logging");
    // A "logging" parameter overrides "logFile": a positive value logs to JWebServerGateway.txt,
    // and zero leaves logging off even if logFile is set.
    if (s != null) {
      if ((new Integer(s)).intValue() > 0) {
        logFileName = "JWebServerGateway.txt";
      }
    } else {
      s = config.getInitParameter("logFile");
      if (s != null && s.length() > 0) {
        logFileName = s;
      }
    }

    (new File(logFileName)).delete(); // delete old log

    Log("Starting JWebServerGateway.class initialization, version:"
        + sVersion);

    nFactor = new int[4];
    int n = 1;
    // Fills nFactor with 1, 256, 65536 and 16777216; BytesToInt reads it, so it must run before
    // any request.
    for (int i = 0; i < 4; i++) {
      if (i > 0) {
        n = n * 256;
      }
      nFactor[i] = n;
    }
    Log("Loaded");

  } // end init

  public void destroy() {
    Log("UnLoaded");

  }

  /**
   * Errors go through Message directly, so they bypass the isLogging check.
   */
  private void Error(String msg) {
    Message("*** Error *** " + msg);
  }

  private void Log(String msg) {
    if (isLogging()) {
      Message(msg);
    }
  }

  /**
   * Synchronized because concurrent requests append to the same file; the file is reopened in
   * append mode on every call.
   */
  private synchronized void Message(String msg) {
    try {
      msg = (new Date()).toString() + " " + msg;
      System.out.println(msg);

      FileOutputStream f = new FileOutputStream(logFileName, true);
      byte[] b = new byte[msg.length()];
      msg.getBytes(0, msg.length(), b, 0);
      f.write(b);

      // output Carriage Return, Line feed
      byte[] r = new byte[2];
      // Each entry ends with carriage return and line feed.
      r[0] = 13;
      r[1] = 10;
      f.write(r);

      f.close();
    } catch (IOException e) {
      System.out.println("JWebServerGateway Log Exception:" + e.toString());
      System.out.println("Log message was:" + msg);
    }
  }

}
