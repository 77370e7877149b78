/*
 * Keeps static descriptor and accessor-table fields and returns fileDescriptor from getDescriptor;
 * the static initializer hands descriptorData, an empty array and a DescriptorAssigner to bh.a.
 */
package com.dalrano.chesslive.connect;

public final class Protomessage {

  static com.google.protobuf.bb
    firstDescriptor;
  static com.google.protobuf.cd
      firstFieldAccessorTable;
  static com.google.protobuf.bb
      secondDescriptor;
  static com.google.protobuf.cd
      secondFieldAccessorTable;

  /**
   * Returns the field as it stands, because no line in this class writes fileDescriptor directly.
   */
  public static com.google.protobuf.bh
  getDescriptor() {
    return fileDescriptor;
  }
  static com.google.protobuf.bh
      fileDescriptor;
  // Builds the file descriptor from its serialized data
  static {
    java.lang.String[] descriptorData = {
      ""
      };
      DescriptorAssigner assigner =
      new DescriptorAssigner();

    // The second argument is an empty array, so bh.a receives no entries there.
    com.google.protobuf.bh.a(descriptorData, new com.google.protobuf.bh[] {
    }, assigner);
  }
}
