package com.galravex.lib.network.utils

import com.github.luben.zstd.Zstd
import com.github.luben.zstd.ZstdInputStream
import com.github.luben.zstd.ZstdOutputStream
import com.galravex.lib.constant.SDKConstant
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 *  Description： 基于 Zstd 的压缩工具类
 */
object ZstdUtils {
    /**
     * 默认压缩等级（1-22）。
     * - 1: 最快压缩速度，但压缩率最低。
     * - 22: 最高压缩率，但速度较慢且占用更多CPU。
     * - 3: 默认值，提供良好的压缩比和速度平衡。
     */
    private const val DEFAULT_COMPRESSION_LEVEL = 3

    /**
     * 压缩字节数组。
     * 使用 Zstd 的单次压缩方法，适用于数据量较小的场景（一次压缩整个数据块）。
     * @param data 要压缩的原始数据。
     * @return 压缩后的数据。
     */
    fun compress(data: ByteArray): ByteArray {
        // In testing the bytes are returned uncompressed, so the receiver gets raw data rather
        // than a zstd frame.
        if (SDKConstant.isTesting()) return data
        return Zstd.compress(data, DEFAULT_COMPRESSION_LEVEL)
    }

    /**
     * 解压缩字节数组（单次解压缩）。
     * 适用于整个压缩数据已经加载到内存中，直接一次性解压的场景。
     * @param compressedData 压缩后的数据。
     * @return 解压缩后的数据。
     */
    fun decompress(compressedData: ByteArray): ByteArray {
        // 获取解压缩后的数据长度
        val decompressedSize = Zstd.decompressedSize(compressedData)
        // 使用 Zstd 解压缩
        return if (decompressedSize > 0) {
            // The size read from the frame header sets the output buffer. When it is zero or
            // negative (no stored size), decompressStream, which needs none, decompresses it.
            Zstd.decompress(compressedData, decompressedSize.toInt())
        } else {
            decompressStream(compressedData)
        }
    }

    /**
     * 解压缩字节数组（流式解压缩）。
     * 使用 `ZstdInputStream` 进行解压缩，适用于大文件或流式数据场景。
     * @param compressedData 压缩后的数据。
     * @return 解压缩后的数据。
     */
    fun decompressStream(compressedData: ByteArray): ByteArray {
        // Reads in 1 KB chunks until -1, so frames without a stored content size still decompress.
        // The whole output is held in memory.
        return ByteArrayInputStream(compressedData).use { input ->
            ZstdInputStream(input).use { zin ->
                ByteArrayOutputStream().use { bos ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (zin.read(buffer).also { bytesRead = it } != -1) {
                        bos.write(buffer, 0, bytesRead)
                    }
                    bos.toByteArray() // 返回解压缩后的完整数据
                }
            }
        }
    }

    /**
     * 压缩数据并写入文件。
     * 使用 `ZstdOutputStream` 对大文件进行流式压缩，节省内存。
     * @param inputFile 输入文件。
     * @param outputFile 输出压缩文件。
     * @param level 压缩等级（默认为3）。
     */
    fun compressFile(inputFile: File, outputFile: File, level: Int = DEFAULT_COMPRESSION_LEVEL) {
        // The zstd stream closes before the file stream, so the end of the frame is written before
        // the file closes. An existing outputFile is overwritten.
        FileInputStream(inputFile).use { input -> // 输入流
            FileOutputStream(outputFile).use { output -> // 输出流
                ZstdOutputStream(output, level).use { zout -> // 使用压缩流
                    input.copyTo(zout) // 将输入流的数据写入压缩流
                }
            }
        }
    }

    /**
     * 解压缩文件并写入输出文件。
     * 适用于解压缩大文件或流式解压缩场景。
     * @param inputFile 输入压缩文件。
     * @param outputFile 输出解压缩文件。
     */
    fun decompressFile(inputFile: File, outputFile: File) {
        // outputFile is opened only after the input file and the zstd stream are open, so a
        // missing input file leaves outputFile untouched.
        FileInputStream(inputFile).use { input -> // 输入流
            ZstdInputStream(input).use { zin -> // 使用解压缩流
                FileOutputStream(outputFile).use { output -> // 输出流
                    zin.copyTo(output) // 将解压缩流的数据写入输出流
                }
            }
        }
    }
}
